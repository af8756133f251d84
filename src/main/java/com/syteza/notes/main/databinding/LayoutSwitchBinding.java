/*
 * Binds a switch row: a RelativeLayout root, a title text and a Switch, both from zui.widget. The
 * inflate overloads load the layout and pass its root to bind, which finds each child or throws
 * naming the first one absent.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

import zui.widget.Switch;
import zui.widget.TextView;

public final class LayoutSwitchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutSwitch;

  @NonNull
  public final TextView switchTitle;

  @NonNull
  public final Switch switchWidget;

  private LayoutSwitchBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutSwitch, @NonNull TextView switchTitle,
      @NonNull Switch switchWidget) {
    this.rootView = rootView;
    this.layoutSwitch = layoutSwitch;
    this.switchTitle = switchTitle;
    this.switchWidget = switchWidget;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent's layout params apply;
    // attachment happens only when asked.
    View root = inflater.inflate(R.layout.layout_switch, parent, false);
    // Passing true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSwitchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as layoutSwitch, so it needs no lookup and can never trigger the
      // missing-ID path; rootView and layoutSwitch always end up as the same object.
      RelativeLayout layoutSwitch = (RelativeLayout) rootView;

      // The title is checked before the switch, so when both are absent the exception names
      // switch_title.
      id = R.id.switch_title;
      TextView switchTitle = ViewBindings.findChildViewById(rootView, id);
      if (switchTitle == null) {
        break missingId;
      }

      id = R.id.switchWidget;
      Switch switchWidget = ViewBindings.findChildViewById(rootView, id);
      if (switchWidget == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout again is needed for the rootView parameter type; a root
      // of another type fails at the earlier cast above.
      return new LayoutSwitchBinding((RelativeLayout) rootView, layoutSwitch, switchTitle,
          switchWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
