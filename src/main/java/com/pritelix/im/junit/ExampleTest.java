/*
 * Instrumentation test case with a single test method whose body is empty.
 */
package com.pritelix.im.junit;

import android.test.InstrumentationTestCase;

public class ExampleTest extends InstrumentationTestCase {
    public void testExample() {}
}
