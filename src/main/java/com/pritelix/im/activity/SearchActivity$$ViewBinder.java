/*
 * Copies views out of the inflated layout into SearchActivity's bound fields and clears them
 * again. bind looks up each id with findRequiredView, which fails and names the quoted field when
 * the id is absent. It then casts the view to the field's type through castView. unbind nulls the
 * same five fields so the activity stops holding its views, so a field added to one method must
 * also be added to the other.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.repo_list, "field 'sundayRecyclerView'");
    target.sundayRecyclerView = finder.castView(view, R.id.repo_list, "field 'sundayRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.llChat, "field 'llChat'");
    target.llChat = finder.castView(view, R.id.llChat, "field 'llChat'");
    view = finder.findRequiredView(source, R.id.llContct, "field 'llContact'");
    target.llContact = finder.castView(view, R.id.llContct, "field 'llContact'");
    view = finder.findRequiredView(source, R.id.recyclerSelfContact, "field 'recyclerSelfContact'");
    target.recyclerSelfContact = finder.castView(view, R.id.recyclerSelfContact, "field 'recyclerSelfContact'");
  }

  @Override public void unbind(T target) {
    target.sundayRecyclerView = null;
    target.mSearchView = null;
    target.llChat = null;
    target.llContact = null;
    target.recyclerSelfContact = null;
  }
}
