/*
 * Expandable-list adapter over the disk test's volume tree: each group is a node from getVolumes()
 * and each child is an entry of that node's children list. Group rows show a name, a formatted
 * size and a checkbox; child rows show an app icon for APP nodes, or a checkbox and a storage icon
 * for FILE nodes. Checkbox clicks write the node's visible flag through two listener classes, one
 * cascading down from a group and one copying up to a child's parent. Every call re-reads
 * getVolumes(), so positions follow the disk's current list.
 */
package com.renmeno.android.activities;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DiskCategory;
import com.renmeno.devicerepair.StorageNode;
import com.renmeno.devicerepair.TestDisk;

final class FileNodeAdapter extends BaseExpandableListAdapter {
   private LayoutInflater inflater;
   /**
    * The same disk the clean button later cleans, so checkbox changes land on the nodes it passes
    * to cleanVolumes.
    */
   TestDisk disk;
   final DRTestViewGenericActivity activity;


   public FileNodeAdapter(DRTestViewGenericActivity activity, TestDisk disk) {
      this.activity = activity;
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService("layout_inflater");
      this.inflater = layoutInflater;
      this.disk = disk;
   }

   @Override
   public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      StorageNode node = (StorageNode)this.disk.getVolumes().get(groupPosition);
      View row = convertView;
      // Reuse a recycled row when the list offers one; inflating with attachToRoot false leaves
      // attaching the row to the list.
      if(convertView == null) {
         row = this.inflater.inflate(R.layout.filenoderow, parent, false);
      }

      TextView nameView = (TextView)row.findViewById(R.id.fileNodeNameTextView);
      String name = node.name;
      nameView.setText(name);
      TextView sizeView = (TextView)row.findViewById(R.id.fileNodeSizeTextView);
      long size = node.size;
      String sizeText = DRTestViewGenericActivity.formatBytes(size);
      sizeView.setText(sizeText);
      ImageView imageView = (ImageView)row.findViewById(R.id.fileNodeImageView);
      // Group rows show no icon; GONE also removes the icon's space, so a recycled child row's
      // icon does not carry over.
      imageView.setVisibility(View.GONE);
      CheckBox checkBox = (CheckBox)row.findViewById(R.id.fileNodeCheckBox);
      checkBox.setVisibility(View.VISIBLE);
      boolean checked = node.visible;
      checkBox.setChecked(checked);
      // A new listener is created on each bind, so a recycled checkbox always acts on the node
      // bound to it now.
      ChildCheckListener listener = new ChildCheckListener(this, checkBox, node);
      checkBox.setOnClickListener(listener);
      return row;
   }

   @Override
   public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      // The child is looked up through its group's children list at the same group position.
      StorageNode node = ((StorageNode)this.disk.getVolumes().get(groupPosition)).children.get(childPosition);
      View row = convertView;
      if(convertView == null) {
         row = this.inflater.inflate(R.layout.filenoderow, parent, false);
      }

      ((TextView)row.findViewById(R.id.fileNodeNameTextView)).setText(node.name);
      TextView sizeView = (TextView)row.findViewById(R.id.fileNodeSizeTextView);
      long size = node.size;
      String sizeText = DRTestViewGenericActivity.formatBytes(size);
      sizeView.setText(sizeText);
      // APP children get no checkbox; INVISIBLE keeps its space so that names line up with FILE
      // rows.
      if(node.category == DiskCategory.APP) {
         ((CheckBox)row.findViewById(R.id.fileNodeCheckBox)).setVisibility(View.INVISIBLE);

         try {
            PackageManager packageManager = this.activity.getPackageManager();
            // For APP nodes the path field holds the package name used to look up the icon.
            String packageName = node.path;
            Drawable icon = packageManager.getApplicationIcon(packageName);
            ((ImageView)row.findViewById(R.id.fileNodeImageView)).setImageDrawable(icon);
            return row;
         } catch (Exception e) {
            // getApplicationIcon throws NameNotFoundException when the package is not installed;
            // the row is then returned without a new icon.
            return row;
         }
      } else if(node.category == DiskCategory.FILE) {
         CheckBox checkBox = (CheckBox)row.findViewById(R.id.fileNodeCheckBox);
         checkBox.setVisibility(View.VISIBLE);
         boolean checked = node.visible;
         checkBox.setChecked(checked);
         // FILE children use GroupCheckListener, which also sets the parent node's visible flag.
         GroupCheckListener listener = new GroupCheckListener(this, checkBox, node);
         checkBox.setOnClickListener(listener);

         try {
            ((ImageView)row.findViewById(R.id.fileNodeImageView)).setImageResource(R.drawable.script_storage);
            return row;
         } catch (Exception e) {
            return row;
         }
      } else {
         // Other categories get only their name and size.
         return row;
      }
   }

   @Override
   public final Object getChild(int groupPosition, int childPosition) {
      return (StorageNode)((StorageNode)this.disk.getVolumes().get(groupPosition)).children.get(childPosition);
   }

   @Override
   public final int getChildrenCount(int groupPosition) {
      StorageNode node = (StorageNode)this.disk.getVolumes().get(groupPosition);
      // A node without a children list counts as having zero children.
      if(node.children != null) {
         return node.children.size();
      }

      return 0;
   }

   @Override
   public final Object getGroup(int groupPosition) {
      return (StorageNode)this.disk.getVolumes().get(groupPosition);
   }

   @Override
   public final int getGroupCount() {
      return this.disk.getVolumes().size();
   }

   @Override
   public final void notifyDataSetChanged() {
      // Passes straight to the base adapter; ChildCheckListener calls it after a cascade so that
      // bound rows re-read node.visible.
      super.notifyDataSetChanged();
   }

   @Override
   public final boolean isEmpty() {
      // Empty means the disk reports no volumes.
      return this.disk.getVolumes().size() == 0;
   }

   @Override
   public final boolean areAllItemsEnabled() {
      return true;
   }

   @Override
   public final long getChildId(int groupPosition, int childPosition) {
      // Child ids are simply the child positions.
      return (long)childPosition;
   }

   @Override
   public final long getGroupId(int groupPosition) {
      // Group ids are simply the group positions.
      return (long)groupPosition;
   }

   @Override
   public final boolean hasStableIds() {
      return true;
   }

   @Override
   public final boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
