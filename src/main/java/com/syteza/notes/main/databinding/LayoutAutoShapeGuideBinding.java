/*
 * Gives typed access to the image, title and summary views of layout_auto_shape_guide, whose root
 * is a LinearLayout. Both inflate overloads build the tree and pass it to bind, which looks up the
 * three ids in order. On the first id not found it throws a NullPointerException naming that id,
 * so a caller holds a binding only when all three views exist.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class LayoutAutoShapeGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAutoShapeGuide;

  @NonNull
  public final TextView tvAutoShapeGuideSummary;

  @NonNull
  public final TextView tvAutoShapeGuideTitle;

  private LayoutAutoShapeGuideBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAutoShapeGuide, @NonNull TextView tvAutoShapeGuideSummary,
      @NonNull TextView tvAutoShapeGuideTitle) {
    this.rootView = rootView;
    this.ivAutoShapeGuide = ivAutoShapeGuide;
    this.tvAutoShapeGuideSummary = tvAutoShapeGuideSummary;
    this.tvAutoShapeGuideTitle = tvAutoShapeGuideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAutoShapeGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAutoShapeGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent only when attachToParent is true, in which
    // case parent must be non-null.
    View root = inflater.inflate(R.layout.layout_auto_shape_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAutoShapeGuideBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it on the failed view. For example, if only
    // the title is absent, the image and summary lookups pass and id ends on
    // tv_auto_shape_guide_title.
    missingId: {
      id = R.id.iv_auto_shape_guide;
      ImageView ivAutoShapeGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoShapeGuide == null) {
        break missingId;
      }

      id = R.id.tv_auto_shape_guide_summary;
      TextView tvAutoShapeGuideSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoShapeGuideSummary == null) {
        break missingId;
      }

      id = R.id.tv_auto_shape_guide_title;
      TextView tvAutoShapeGuideTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoShapeGuideTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeeded; the cast requires the root to be a
      // LinearLayout, or it throws ClassCastException.
      return new LayoutAutoShapeGuideBinding((LinearLayout) rootView, ivAutoShapeGuide,
          tvAutoShapeGuideSummary, tvAutoShapeGuideTitle);
    }
    // Converts the failed numeric id into its full resource name so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
