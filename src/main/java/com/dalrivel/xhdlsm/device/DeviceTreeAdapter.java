/*
 * Flattens a Node tree into shownNodes, the rows the ListView sees. refreshShown walks the tree
 * depth first, root first, and descends only into expanded nodes. setExpandLevel and
 * ExpandOrCollapse change the Nodes, rebuild shownNodes and notify the list, so a position refers
 * only to the current flattening. Check state lives in the Nodes, so getSeletedNodes walks the
 * whole tree, hidden nodes included.
 */
package com.dalrivel.xhdlsm.device;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivel.model.Node;
import com.dalrivel.xhdlsm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree of Nodes as indented rows, root first; only the children of expanded nodes are
 * shown. ExpandOrCollapse toggles the node of a shown row. Ticking a node's check box gives the
 * same state to all nodes under it.
 */
public class DeviceTreeAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private Node root;
	/**
	 * Rebuilt from the tree on every expansion change; a node's row index shifts when nodes above
	 * it open or close.
	 */
	private List<Node> shownNodes = new ArrayList<Node>();
	private boolean hasCheckBox = true;
	/**
	 * Drawable ids, left at 0 until setExpandedCollapsedIcon is called.
	 */
	private int expandedIcon;
	private int collapsedIcon;

	public DeviceTreeAdapter(Activity activity, Node root) {
		this.activity = activity;
		this.root = root;
		inflater = LayoutInflater.from(activity);
		// Built here so the list has rows before any expansion call; the root is always the first
		// row.
		refreshShown();
	}

	/**
	 * Only hides or shows the boxes; the check states stored in the nodes are kept.
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
		notifyDataSetChanged();
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	/** Expands the nodes above the given level (the root is level 0) and collapses the rest. */
	public void setExpandLevel(int level) {
		setExpandLevel(root, 0, level);
		// The rows are rebuilt before the notify so that the list reads the new flattening.
		refreshShown();
		notifyDataSetChanged();
	}

	/**
	 * With level 1, the root (depth 0) is expanded and its children (depth 1) collapsed, so the
	 * root and its children are shown. With level 0 only the root is shown.
	 */
	private void setExpandLevel(Node node, int depth, int level) {
		node.setExpanded(depth < level);
		for (Node child : node.getChildren()) {
			setExpandLevel(child, depth + 1, level);
		}
	}

	/** Expands or collapses the node shown at position; leaves are left as they are. */
	public void ExpandOrCollapse(int position) {
		// position indexes shownNodes, so it must come from the current rows, for example an item
		// click.
		Node node = shownNodes.get(position);
		if (node.isLeaf()) {
			return;
		}
		// Children keep their own expanded flags, so reopening a node restores its subtree as it
		// was.
		node.setExpanded(!node.isExpanded());
		refreshShown();
		notifyDataSetChanged();
	}

	/** Every checked node of any level, in tree order. */
	public List<Node> getSeletedNodes() {
		List<Node> selected = new ArrayList<Node>();
		collectChecked(root, selected);
		return selected;
	}

	/**
	 * Visits every node, including those under collapsed parents.
	 */
	private void collectChecked(Node node, List<Node> selected) {
		if (node.isChecked()) {
			selected.add(node);
		}
		for (Node child : node.getChildren()) {
			collectChecked(child, selected);
		}
	}

	private void refreshShown() {
		shownNodes.clear();
		addShown(root);
	}

	private void addShown(Node node) {
		shownNodes.add(node);
		if (node.isExpanded()) {
			for (Node child : node.getChildren()) {
				addShown(child);
			}
		}
	}

	/**
	 * Only pushes the state downward; a parent is not changed when some or all of its children
	 * change.
	 */
	private void setCheckedDown(Node node, boolean checked) {
		node.setChecked(checked);
		for (Node child : node.getChildren()) {
			setCheckedDown(child, checked);
		}
	}

	/**
	 * Counts the parents up to the root: the root is 0 and its children are 1.
	 */
	private int levelOf(Node node) {
		int level = 0;
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			level++;
		}
		return level;
	}

	@Override
	public int getCount() {
		return shownNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return shownNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView ivIcon;
		CheckBox cbNode;
		TextView tvText;
		Node node;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_device_tree, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_tree_icon);
			holder.cbNode = (CheckBox) convertView.findViewById(R.id.cb_tree_node);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_tree_text);
			holder.cbNode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// holder.node is reset on every bind, so the click acts on the node shown now.
					// The box has already toggled when onClick runs, so isChecked is the new
					// state.
					setCheckedDown(holder.node, holder.cbNode.isChecked());
					// Redraws so that the descendants' boxes show the new state.
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Node node = shownNodes.get(position);
		holder.node = node;

		float density = activity.getResources().getDisplayMetrics().density;
		// Indents 20 dp per level: level 2 on a density 1.5 screen gives 60 px. Top and bottom
		// padding are reset to 0.
		convertView.setPadding((int) (levelOf(node) * 20 * density), 0, convertView.getPaddingRight(), 0);

		if (node.isLeaf()) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf text lines up with the
			// text of sibling rows.
			holder.ivIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(node.isExpanded() ? expandedIcon : collapsedIcon);
		}
		holder.cbNode.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
		// Set on every bind because recycled rows still carry the previous node's state;
		// setChecked does not fire the click listener.
		holder.cbNode.setChecked(node.isChecked());
		holder.tvText.setText(node.getText());
		holder.tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, node.getTextSize());
		return convertView;
	}
}
