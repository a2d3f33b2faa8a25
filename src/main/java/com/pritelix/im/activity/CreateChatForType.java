/*
 * Shows one of two group-creation fragments in a shared frame and switches between them with two
 * tab buttons whose colours mark the active one. getFragmentName maps a button id to a fragment
 * class name and recolours the buttons. switchMenu then shows or creates the fragment that has
 * that name as its tag and hides the one shown before. The self-group fragment opens first, from
 * initsizeChildView.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.fragment.CreateFamilyGroupFragment;
import com.pritelix.im.fragment.CreateSelfGroupFragment;

public class CreateChatForType extends BaseActivity {

    @Bind(R.id.btnSelfGroup)
    Button btnSelfGroup;
    @Bind(R.id.btnFamilyGroup)
    Button btnFamilyGrop;
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * The fragment now visible in the frame, or null before the first switch.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.createchat_fortype);
        ButterKnife.bind(this);

    }

    @Override
    protected void initsizeChildView() {
        // getFragmentName recolours the buttons, so the ButterKnife binding must already have
        // filled them.
        switchMenu(getFragmentName(R.id.btnSelfGroup));
    }

    /**
     * 个人群组
     */
    @OnClick(R.id.btnSelfGroup)
    public void createSelfGroup() {
        switchMenu(getFragmentName(R.id.btnSelfGroup));
    }

    /**
     * 家庭群组
     */
    @OnClick(R.id.btnFamilyGroup)
    public void createFamilyGroup() {
        switchMenu(getFragmentName(R.id.btnFamilyGroup));
    }

    /**
     * 关闭
     */
    @OnClick(R.id.imgBarleft)
    public void clsoe() {
        this.finish();
    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void switchMenu(String fragmentName) {
        // Fragments are looked up by class name, which is also the tag they are added with below.
        Fragment targetFragment = mFragmentManager.findFragmentByTag(fragmentName);
        if (targetFragment != null) {
            // Tapping the tab already shown returns early and also skips the hide step.
            if (targetFragment == mCurrentFragment) {
                return;
            }
            mFragmentManager.beginTransaction().show(targetFragment).commit();
        } else {
            // On the first visit the fragment is built from its class name and added to the frame,
            // tagged with that name.
            targetFragment = Fragment.instantiate(this, fragmentName);
            mFragmentManager.beginTransaction().add(R.id.frameLayout, targetFragment, fragmentName).commit();
        }

        // Each show, add and hide goes in its own committed transaction.
        if (mCurrentFragment != null) {
            mFragmentManager.beginTransaction().hide(mCurrentFragment).commit();
        } else if (mFragmentManager.getFragments() != null) {
            // Fragments restored after recreation are not tracked yet, so hide every other one in the frame.
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment != null && fragment != targetFragment && fragment.getId() == R.id.frameLayout) {
                    mFragmentManager.beginTransaction().hide(fragment).commit();
                }
            }
        }
        mCurrentFragment = targetFragment;
    }

    @Override
    protected String getFragmentName(int id) {
        String fragmentName = null;
        // Any other id returns null and leaves the colours unchanged.
        switch (id) {
            case R.id.btnSelfGroup:
                changeColor(1);
                fragmentName = CreateSelfGroupFragment.class.getName();
                break;
            case R.id.btnFamilyGroup:
                changeColor(2);
                fragmentName = CreateFamilyGroupFragment.class.getName();
                break;
        }
        return fragmentName;
    }

    /**
     * A value of 1 highlights the self-group button and greys the family one, 2 does the reverse,
     * and any other value changes nothing.
     */
    private void changeColor(int select) {
        if (select == 1) {
            btnSelfGroup.setBackgroundResource(R.drawable.shape_create_chat);
            btnSelfGroup.setTextColor(getResources().getColor(R.color.mainColorprimary));
            btnFamilyGrop.setBackgroundResource(R.drawable.shape_create_chat_gray);
            btnFamilyGrop.setTextColor(getResources().getColor(R.color.gray));

        } else if (select == 2) {
            btnSelfGroup.setBackgroundResource(R.drawable.shape_create_chat_gray);
            btnSelfGroup.setTextColor(getResources().getColor(R.color.gray));
            btnFamilyGrop.setBackgroundResource(R.drawable.shape_create_chat);
            btnFamilyGrop.setTextColor(getResources().getColor(R.color.mainColorprimary));

        }

    }

}
