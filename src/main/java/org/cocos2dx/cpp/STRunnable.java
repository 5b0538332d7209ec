/*
 * Abstract Runnable with three untyped parameter slots that the setters fill and that subclass
 * run() methods can read.
 */
package org.cocos2dx.cpp;

/**
 * 可设置参数的线程接口
 * 
 */
abstract class STRunnable implements Runnable {
    Object mParam;
    Object mParam2;
    Object mParam3;

    public void setParam(Object p) {
        mParam = p;
    }
    public void setParam2(Object p) {
        mParam2 = p;
    }
    public void setParam3(Object p) {
        mParam3 = p;
    }
}
