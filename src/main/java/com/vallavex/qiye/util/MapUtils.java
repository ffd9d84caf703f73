/*
 * Lets the user pick an installed map app to show a contact's location. It builds one geo URI from
 * the coordinates and the address, lists every activity that can view it in a dialog, and on a tap
 * starts exactly that activity with the same URI. With no capable app it only shows a toast.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.ContactInfo;

import java.util.List;

/**
 * 选择本机的地图应用查看企业地址.
 */
public class MapUtils {

	public static void selectMap(final Activity activity, ContactInfo ci) {
		// For lat 31.2, lon 121.5 and address "A B" this gives geo:31.2,121.5?q=A%20B; encoding
		// keeps characters such as & or # in the address from breaking the query.
		final Uri uri = Uri.parse("geo:" + ci.lat + "," + ci.lon + "?q=" + Uri.encode(ci.address));
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0);
		if (apps.isEmpty()) {
			CommonTool.showToastTip(activity, "没有找到可用的地图应用");
			return;
		}
		View root = activity.getLayoutInflater().inflate(R.layout.select_map_layout, null);
		// Requires the root of select_map_layout to be a ViewGroup whose first child is the
		// ListView.
		ListView listView = (ListView) ((ViewGroup) root).getChildAt(0);
		// Resource id 0 is never used, because getView inflates its own item layout.
		listView.setAdapter(new ArrayAdapter<ResolveInfo>(activity, 0, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(R.layout.select_map_item, parent, false);
				}
				ResolveInfo ri = getItem(position);
				((ImageView) convertView.findViewById(R.id.map_icon)).setImageDrawable(ri.loadIcon(pm));
				((TextView) convertView.findViewById(R.id.map_text)).setText(ri.loadLabel(pm));
				return convertView;
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo ri = apps.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Naming the component sends the URI to the chosen app instead of opening the
				// system chooser again.
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				dialog.dismiss();
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}
}
