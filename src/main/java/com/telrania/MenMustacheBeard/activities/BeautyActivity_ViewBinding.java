/*
 * Connects BeautyActivity's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view and assigns it to the activity, attaches a debouncing
 * click listener that forwards to the matching handler, then resolves the active and inactive tab
 * colours. The clickable views are kept in fields so unbind can detach their listeners and drop
 * every reference, and unbind may run only once per binding.
 */
package com.telrania.MenMustacheBeard.activities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.view.ContainerLayout;
import com.telrania.MenMustacheBeard.view.DrawView;

public class BeautyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the binding as released.
   */
  private BeautyActivity target;

  /**
   * The click-target views are kept only so unbind can remove their listeners.
   */
  private View viewOriginal;

  private View viewFoundation;

  private View viewHairDye;

  private View viewRemove;

  private View viewZoom;

  private View viewBlemish;

  private View viewWhitening;

  private View viewDone;

  public BeautyActivity_ViewBinding(final BeautyActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or has the wrong type, and the description
    // string names the field in that error.
    target.rlRootView = Utils.findRequiredViewAsType(source, R.id.rl_rootview_beauty, "field 'rlRootView'", RelativeLayout.class);
    target.rvBeauty = Utils.findRequiredViewAsType(source, R.id.rv_beauty, "field 'rvBeauty'", RecyclerView.class);
    target.finalImage = Utils.findRequiredViewAsType(source, R.id.finalImage, "field 'finalImage'", ImageView.class);
    target.clMain = Utils.findRequiredViewAsType(source, R.id.cl_main_beauty, "field 'clMain'", ContainerLayout.class);
    target.mDrawingView = Utils.findRequiredViewAsType(source, R.id.dv_beauty, "field 'mDrawingView'", DrawView.class);
    // original is both a field and a click target, so it is found once, cast, and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.original, "field 'original' and method 'originalClick'");
    target.original = Utils.castView(view, R.id.original, "field 'original'", ImageView.class);
    viewOriginal = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, which damps double taps on these buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.originalClick();
      }
    });
    target.beutybar = Utils.findRequiredViewAsType(source, R.id.beutybar, "field 'beutybar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ll_foundation, "method 'foundationClick'");
    viewFoundation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.foundationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hairdye, "method 'hairDyeClick'");
    viewHairDye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hairDyeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_remove, "method 'removeClick'");
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_zoom, "method 'zoomClick'");
    viewZoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_blemish, "method 'blemishClick'");
    viewBlemish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blemishClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_whitning, "method 'whitningClick'");
    viewWhitening = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whitningClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_done, "method 'doneClick'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClick();
      }
    });

    // Colours are resolved once, from the layout's context, at binding time.
    Context context = source.getContext();
    target.mActiveColor = androidx.core.content.ContextCompat.getColor(context, R.color.blue);
    target.mDeactiveColor = androidx.core.content.ContextCompat.getColor(context, R.color.black);
  }

  @Override
  public void unbind() {
    BeautyActivity target = this.target;
    // A second unbind throws instead of dereferencing the already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRootView = null;
    target.rvBeauty = null;
    target.finalImage = null;
    target.clMain = null;
    target.mDrawingView = null;
    target.original = null;
    target.beutybar = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // classes.
    viewOriginal.setOnClickListener(null);
    viewOriginal = null;
    viewFoundation.setOnClickListener(null);
    viewFoundation = null;
    viewHairDye.setOnClickListener(null);
    viewHairDye = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewZoom.setOnClickListener(null);
    viewZoom = null;
    viewBlemish.setOnClickListener(null);
    viewBlemish = null;
    viewWhitening.setOnClickListener(null);
    viewWhitening = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
