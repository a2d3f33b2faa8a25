/*
 * Wires InvaliedActivity's views for ButterKnife. bind looks up the list, the title text and two
 * buttons in the given source, fills the two fields and routes taps to back and onclic. unbind
 * clears the fields again.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class InvaliedActivity$$ViewBinder<T extends InvaliedActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, using the quoted description, when the id is absent, so the
        // layout must contain every id used here.
        view = finder.findRequiredView(source, R.id.lvInvalied, "field 'listView'");
        target.listView = finder.castView(view, R.id.lvInvalied, "field 'listView'");
        view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtName'");
        target.txtName = finder.castView(view, R.id.txtBarName, "field 'txtName'");
        view = finder.findRequiredView(source, R.id.imgBarleft, "method 'back'");
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap calls back only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.btnInvalid, "method 'onclic'");
        // The same debouncing guards onclic, so one quick double tap cannot send two invites or
        // two results.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onclic();
            }
        });
    }

    /**
     * Only the fields are cleared here. The click listeners stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.listView = null;
        target.txtName = null;
    }
}
