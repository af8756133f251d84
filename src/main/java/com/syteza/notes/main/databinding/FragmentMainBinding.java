/*
 * Binds the fragment_main layout: the ConstraintLayout root, also held as container, two Buttons
 * and two TextViews. inflate creates the view tree and passes it to bind, which looks up four
 * children by id in order and returns a binding only when all four are present, otherwise throwing
 * with the first missing id's resource name.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button mainEdit;

  @NonNull
  public final TextView mainList;

  @NonNull
  public final Button mainSettings;

  @NonNull
  public final TextView mainTips;

  private FragmentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull Button mainEdit, @NonNull TextView mainList,
      @NonNull Button mainSettings, @NonNull TextView mainTips) {
    this.rootView = rootView;
    this.container = container;
    this.mainEdit = mainEdit;
    this.mainList = mainList;
    this.mainSettings = mainSettings;
    this.mainTips = mainTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root cast comes first, so a root of another type fails with ClassCastException before
      // any child lookup, unlike the bindings that cast only at construction.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Order matters for the error: with main_list and main_tips both absent, the block is left
      // after main_list and the message names main_list.
      id = R.id.main_edit;
      Button mainEdit = ViewBindings.findChildViewById(rootView, id);
      if (mainEdit == null) {
        break missingId;
      }

      id = R.id.main_list;
      TextView mainList = ViewBindings.findChildViewById(rootView, id);
      if (mainList == null) {
        break missingId;
      }

      id = R.id.main_settings;
      Button mainSettings = ViewBindings.findChildViewById(rootView, id);
      if (mainSettings == null) {
        break missingId;
      }

      id = R.id.main_tips;
      TextView mainTips = ViewBindings.findChildViewById(rootView, id);
      if (mainTips == null) {
        break missingId;
      }

      // rootView and container are the same object; getRoot and the container field return one
      // view.
      return new FragmentMainBinding((ConstraintLayout) rootView, container, mainEdit, mainList,
          mainSettings, mainTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
