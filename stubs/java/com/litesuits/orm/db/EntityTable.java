/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db;

import android.database.Cursor;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal: how one entity class maps to a table (built by reflection, cached per class).
 * Columns are the non-static, non-transient, non-@Ignore, non-@Mapping fields of the class and
 * its superclasses whose type can be stored; other fields are skipped.
 */
public final class EntityTable {
    private static final Map<Class<?>, EntityTable> CACHE = new ConcurrentHashMap<>();

    public final Class<?> type;
    public final String name;
    /** Primary-key column, or null when the class has no @PrimaryKey. */
    public final Property key;
    public final boolean autoIncrement;
    /** All stored columns, key included. */
    public final List<Property> columns;
    public final List<MapField> mappings;

    public static EntityTable of(Class<?> type) {
        EntityTable table = CACHE.get(type);
        if (table == null) {
            table = new EntityTable(type);
            CACHE.put(type, table);
        }
        return table;
    }

    static void clearCache() {
        CACHE.clear();
    }

    private EntityTable(Class<?> type) {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        name = (t != null && t.value().length() > 0) ? t.value() : type.getName().replace('.', '_').replace('$', '_');

        List<Property> cols = new ArrayList<>();
        List<MapField> maps = new ArrayList<>();
        Property pk = null;
        boolean auto = false;
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                Mapping mapping = f.getAnnotation(Mapping.class);
                if (mapping != null) {
                    MapField m = MapField.create(f);
                    if (m != null) {
                        maps.add(m);
                    }
                    continue;
                }
                int kind = Property.kindOf(f.getType());
                Column col = f.getAnnotation(Column.class);
                String colName = (col != null && col.value().length() > 0) ? col.value() : f.getName();
                if (kind < 0 || !seen.add(colName.toLowerCase())) {
                    continue; // cannot be stored sensibly, or a duplicate column name
                }
                Property p = new Property(f, colName, kind);
                PrimaryKey primaryKey = f.getAnnotation(PrimaryKey.class);
                if (primaryKey != null && pk == null) {
                    pk = p;
                    auto = primaryKey.value() == AssignType.AUTO_INCREMENT && kind == Property.LONG;
                    cols.add(0, p);
                } else {
                    cols.add(p);
                }
            }
        }
        key = pk;
        autoIncrement = auto;
        columns = Collections.unmodifiableList(cols);
        mappings = Collections.unmodifiableList(maps);
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
    }

    /** Canonical name of a column, matched case-insensitively like SQLite does. */
    public String column(String columnName) {
        for (Property p : columns) {
            if (p.column.equalsIgnoreCase(columnName.trim())) {
                return p.column;
            }
        }
        throw new IllegalArgumentException("no column '" + columnName + "' in table " + name);
    }

    public Property requireKey() {
        if (key == null) {
            throw new IllegalStateException(type.getName() + " has no @PrimaryKey field");
        }
        return key;
    }

    /** True when an AUTO_INCREMENT key is still unset (0 or null), so SQLite must assign it. */
    public boolean needsGeneratedKey(Object entity) {
        if (!autoIncrement) {
            return false;
        }
        Object v = key.get(entity);
        return v == null || ((Number) v).longValue() <= 0;
    }

    /** Name of the table that stores the links of a mapped field. */
    public String joinTable(MapField m) {
        return "mapping_" + name + "_" + of(m.targetType).name;
    }

    public Object newInstance() {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName() + " (a no-arg constructor is needed)", e);
        }
    }

    /** One stored field. */
    public static final class Property {
        static final int LONG = 0, BOOL = 1, DOUBLE = 2, STRING = 3, CHAR = 4, ENUM = 5, BYTES = 6, OBJECT = 7;

        public final Field field;
        public final String column;
        final int kind;

        Property(Field field, String column, int kind) {
            this.field = field;
            this.column = column;
            this.kind = kind;
        }

        static int kindOf(Class<?> t) {
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class) {
                return LONG;
            }
            if (t == boolean.class || t == Boolean.class) {
                return BOOL;
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return DOUBLE;
            }
            if (t == String.class) {
                return STRING;
            }
            if (t == char.class || t == Character.class) {
                return CHAR;
            }
            if (t.isEnum()) {
                return ENUM;
            }
            if (t == byte[].class) {
                return BYTES;
            }
            if (Serializable.class.isAssignableFrom(t) || Collection.class.isAssignableFrom(t)
                    || Map.class.isAssignableFrom(t)) {
                return OBJECT; // serialized when the runtime value is Serializable
            }
            return -1;
        }

        public String sqlType() {
            switch (kind) {
                case LONG:
                case BOOL:
                    return "INTEGER";
                case DOUBLE:
                    return "REAL";
                case STRING:
                case CHAR:
                case ENUM:
                    return "TEXT";
                default:
                    return "BLOB";
            }
        }

        public Object get(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The field value as SQLite stores it (Long, Double, String, byte[] or null). */
        public Object sqlValue(Object entity) {
            Object v = get(entity);
            if (kind == OBJECT) {
                return v instanceof Serializable ? Sql.serialize(v) : null;
            }
            return Sql.toSqlValue(v);
        }

        /** Writes a generated row id back into an AUTO_INCREMENT key field. */
        public void setId(Object entity, long id) {
            Class<?> t = field.getType();
            set(entity, (t == int.class || t == Integer.class) ? (Object) (int) id
                    : (t == short.class || t == Short.class) ? (Object) (short) id
                    : (t == byte.class || t == Byte.class) ? (Object) (byte) id : (Object) id);
        }

        /** Reads column {@code index} of the current cursor row into the field. */
        public void read(Object entity, Cursor c, int index) {
            Class<?> t = field.getType();
            if (c.isNull(index)) {
                if (!t.isPrimitive()) {
                    set(entity, null);
                }
                return;
            }
            switch (kind) {
                case LONG:
                    setId(entity, c.getLong(index));
                    break;
                case BOOL:
                    set(entity, c.getLong(index) != 0);
                    break;
                case DOUBLE:
                    double d = c.getDouble(index);
                    set(entity, (t == float.class || t == Float.class) ? (Object) (float) d : (Object) d);
                    break;
                case STRING:
                    set(entity, c.getString(index));
                    break;
                case CHAR:
                    String s = c.getString(index);
                    if (s.length() > 0) {
                        set(entity, s.charAt(0));
                    }
                    break;
                case ENUM:
                    set(entity, enumConstant(t, c.getString(index)));
                    break;
                case BYTES:
                    set(entity, c.getBlob(index));
                    break;
                default:
                    Object o = Sql.deserialize(c.getBlob(index));
                    if (t.isInstance(o)) {
                        set(entity, o);
                    }
                    break;
            }
        }

        private static Object enumConstant(Class<?> enumType, String constantName) {
            for (Object constant : enumType.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(constantName)) {
                    return constant;
                }
            }
            return null;
        }

        private void set(Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One @Mapping field: a single entity, or a collection of entities of {@link #targetType}. */
    public static final class MapField {
        public final Field field;
        public final Class<?> targetType;
        /** Collection class to create when loading, or null for a single-entity field. */
        final Class<?> collectionType;

        private MapField(Field field, Class<?> targetType, Class<?> collectionType) {
            this.field = field;
            this.targetType = targetType;
            this.collectionType = collectionType;
        }

        static MapField create(Field f) {
            Class<?> t = f.getType();
            if (!Collection.class.isAssignableFrom(t)) {
                return new MapField(f, t, null);
            }
            Type g = f.getGenericType();
            if (!(g instanceof ParameterizedType)
                    || !(((ParameterizedType) g).getActualTypeArguments()[0] instanceof Class)) {
                Log.w("LiteOrm", "mapped field " + f.getName() + " has no element type; it is not stored");
                return null;
            }
            Class<?> element = (Class<?>) ((ParameterizedType) g).getActualTypeArguments()[0];
            MapCollection mc = f.getAnnotation(MapCollection.class);
            Class<?> impl;
            if (mc != null) {
                impl = mc.value();
            } else if (!t.isInterface() && !Modifier.isAbstract(t.getModifiers())) {
                impl = t;
            } else {
                impl = Set.class.isAssignableFrom(t) ? LinkedHashSet.class : ArrayList.class;
            }
            return new MapField(f, element, impl);
        }

        /** The non-null linked entities held by the field. */
        public List<Object> items(Object owner) {
            List<Object> list = new ArrayList<>();
            Object v = get(owner);
            if (v instanceof Collection) {
                for (Object o : (Collection<?>) v) {
                    if (o != null) {
                        list.add(o);
                    }
                }
            } else if (v != null) {
                list.add(v);
            }
            return list;
        }

        /** Puts loaded entities into the field (a new collection, or the first entity). */
        @SuppressWarnings("unchecked")
        public void assign(Object owner, List<?> loaded) {
            try {
                if (collectionType == null) {
                    field.set(owner, loaded.isEmpty() ? null : loaded.get(0));
                } else {
                    Collection<Object> c = (Collection<Object>) collectionType.getDeclaredConstructor().newInstance();
                    c.addAll(loaded);
                    field.set(owner, c);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot fill mapped field " + field.getName(), e);
            }
        }

        private Object get(Object owner) {
            try {
                return field.get(owner);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
