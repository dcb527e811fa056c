/*
 * Click handler for a FILE child row's checkbox that stores the box state in the node's visible
 * flag and copies the same value to its parent.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.CheckBox;

import com.renmeno.devicerepair.StorageNode;

final class GroupCheckListener implements View.OnClickListener {
   private final CheckBox checkBox;
   private final StorageNode node;
   final FileNodeAdapter owner;


   GroupCheckListener(FileNodeAdapter owner, CheckBox checkBox, StorageNode node) {
      this.owner = owner;
      this.checkBox = checkBox;
      this.node = node;
   }

   @Override
   public final void onClick(View view) {
      boolean checked = this.checkBox.isChecked();
      this.node.visible = checked;
      StorageNode parent = this.node.parent;
      // The parent takes this one child's state, so unchecking a child unchecks the parent even if
      // its siblings stay checked; parent must be non-null.
      parent.visible = checked;
   }
}
