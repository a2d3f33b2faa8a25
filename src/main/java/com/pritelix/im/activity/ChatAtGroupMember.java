/*
 * BaseActivity screen whose hooks and click handler are all empty, so it sets no layout and does
 * nothing beyond the base class.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;

public class ChatAtGroupMember extends BaseActivity
{
    @Override
    protected void initsizeContentView(Bundle saveInstance)
    {

    }

    @Override
    protected void initsizeChildView()
    {

    }

    @Override
    protected void initsizeData()
    {

    }

    @Override
    public void onClick(View v)
    {
    }



}
