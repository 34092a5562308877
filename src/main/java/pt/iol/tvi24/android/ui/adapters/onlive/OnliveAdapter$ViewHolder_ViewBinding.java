/*
 * Wires the six view fields of the adapter's ViewHolder to views looked up by id in an inflated
 * row, and clears them again on unbind.
 */
package pt.iol.tvi24.android.ui.adapters.onlive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import pt.iol.tvi24.android.R;

public class OnliveAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OnliveAdapter.ViewHolder target;

  /**
   * Each lookup is required, so a layout missing one of these ids fails here rather than leaving a
   * null field; all but the divider are also checked against the field's type.
   */
  public OnliveAdapter$ViewHolder_ViewBinding(OnliveAdapter.ViewHolder target, View source) {
    this.target = target;

    target.onliveItemLayout = Utils.findRequiredViewAsType(source, R.id.onliveItemLayout, "field 'onliveItemLayout'", ConstraintLayout.class);
    target.onliveItemVideo = Utils.findRequiredViewAsType(source, R.id.onliveItemVideo, "field 'onliveItemVideo'", PlayerView.class);
    target.onliveItemImage = Utils.findRequiredViewAsType(source, R.id.onliveItemImage, "field 'onliveItemImage'", ImageView.class);
    target.onliveItemText = Utils.findRequiredViewAsType(source, R.id.onliveItemText, "field 'onliveItemText'", TextView.class);
    target.onliveItemTextEmissao = Utils.findRequiredViewAsType(source, R.id.onliveItemTextEmissao, "field 'onliveItemTextEmissao'", TextView.class);
    target.onliveItemDivider = Utils.findRequiredView(source, R.id.onliveItemDivider, "field 'onliveItemDivider'");
  }

  @Override
  public void unbind() {
    // The target is nulled before the fields so that a second unbind call hits the exception
    // instead of clearing fields twice.
    OnliveAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onliveItemLayout = null;
    target.onliveItemVideo = null;
    target.onliveItemImage = null;
    target.onliveItemText = null;
    target.onliveItemTextEmissao = null;
    target.onliveItemDivider = null;
  }
}
