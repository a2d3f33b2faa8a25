/*
 * Demo list screen: initsizeData builds ten Users rows in memory and shows them in a
 * SundayRecyclerView with a vertical LinearLayoutManager. CustomeAdapter writes each name into the
 * txt_title view of title_item. recyclerView is bound in initsizeContentView and must be bound
 * before initsizeData uses it.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TestView extends BaseActivity {
    @Bind(R.id.sundayView)
    public SundayRecyclerView recyclerView;
    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_test_view);
        ButterKnife.bind(this);

    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {
        List<Users>userses=new ArrayList<>();
        for (int i= 0;i<10;i++){
            // Names are built as text with i followed by a literal 1, giving content: 01, content:
            // 11, up to content: 91; every age is 123.
            userses.add(new Users("content: "+i+"1","123"));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CustomeAdapter(this,R.layout.title_item,userses));
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Users is an inner class, so each instance holds a reference to its TestView.
     */
    public class Users {
        public String name;
        public String age;

        public Users(String name, String age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }
    }


     static class CustomeAdapter extends SundayBaseAdapter<Users> {

         /**
          * Keeps its own reference to the list passed in, and convertView reads the name from it
          * by position instead of using item.
          */
         private final List<Users> userses;

         public CustomeAdapter(Context context, int defaultLayoutId, List<Users> data) {
            super(context, defaultLayoutId, data);
             this.userses = data;
         }
        @Override
        public void convertView(SundayViewHolder holder, Users item, int position) {
            holder.setText(R.id.txt_title, userses.get(position).getName());

        }
    }
}
