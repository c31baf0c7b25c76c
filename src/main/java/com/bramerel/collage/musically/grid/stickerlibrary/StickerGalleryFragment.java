/*
 * Shows a sticker picker: a grid of sticker images for one category, a left navigation drawer
 * listing the categories, and a header that counts selections against a limit of 12. Sticker
 * groups are built on first need, downloaded resources first and built-in resources after. The
 * drawer also lists downloaded categories before the built-in ones, and a drawer tap at list
 * position p shows stickerGroups[p - 1] because the list has a header row. Grid taps toggle each
 * StickerItem's selectionCount between 0 and 1 and keep selectedStickers in step with it. The OK
 * button hands the selection to the listener and the menu button clears it, and onCreateView must
 * run before onActivityCreated, which builds the grid from the inflated view.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.download.StickerCatalog;

import face.emoji.photo.effect.R;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener { 

	GridView gridView;
	/**
	 * Upper bound on baseSelectedCount plus this gallery's own selections; it is also formatted
	 * into the header text and the limit dialog.
	 */
	final int selectionLimit = 12;
	View downloadProgress;
	TextView headerText;
	ImageView toggleButton;
	Activity activity;
	/**
	 * One array per category, downloaded categories first and then built-in ones; it is built on
	 * first need by initStickerGroups and shared with the adapter, whose items' selectionCount
	 * fields this fragment writes.
	 */
	StickerItem[][] stickerGroups;
	/**
	 * Gates the OK path: the listener is called only while this is zero or less, and the 30 s
	 * dismiss task acts only while it is above zero.
	 */
	int pendingCount = 0;
	private LinearLayout contentLayout;

	/**
	 * Static, so it is shared by all instances; it indexes the group shown first, and plus one it
	 * gives the drawer row checked at start.
	 */
	public static int defaultCategory = 0;
	int selectedCategory = defaultCategory;

	StickerNavItem[] navItems;
	ListView navDrawerList;
	android.support.v4.widget.DrawerLayout drawerLayout;
	Animation slideInAnim;
	Animation slideOutAnim;
	/**
	 * Screen x of the toggle's right edge, 0 until measured after layout; onDrawerSlide uses it to
	 * slide the toggle.
	 */
	int toggleRightX = 0;
	/**
	 * The inner listener classes pass this to the FragmentManager remove calls.
	 */
	StickerGalleryFragment self = this;
	float drawerOffsetX = 0f;
	Context context;
	OnStickersChosenListener listener;
	StickerGridAdapter gridAdapter;
	View.OnClickListener clickListener = new ToolbarClickListener();
	/**
	 * Stickers selected in this gallery, in tap order; each one has selectionCount 1 until a reset
	 * or an OK.
	 */
	List<StickerItem> selectedStickers = new ArrayList<StickerItem>();
	/**
	 * Count supplied through setBaseSelectedCount and added to selectedStickers.size() in both the
	 * header and the limit check.
	 */
	int baseSelectedCount = 0;

	public StickerGalleryFragment() {
	}

	/**
	 * Copies row d of resourceIds into slot i, with i running from start to stop - 1 and d from 0,
	 * so resourceIds needs at least stop - start rows; a null array leaves those slots null.
	 * Example: start 2 and stop 4 fill slots 2 and 3 from rows 0 and 1.
	 */
	private void fillGroups(int start, int stop, int[][] resourceIds) {
		if (resourceIds == null) return;
		int d = 0;
		for (int i = start; i < stop; i++) {
			int n = resourceIds[d].length;
			stickerGroups[i] = new StickerItem[n];
			for (int k = 0; k < n; k++) {
				stickerGroups[i][k] = new StickerItem(resourceIds[d][k]);
			}
			d++;
		}
	}

	/**
	 * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView; the
	 * adapter starts on the defaultCategory group.
	 */
	private void setupGrid() {
		gridView = (GridView) getView().findViewById(R.id.gridView);
		if (stickerGroups == null) initStickerGroups();
		gridAdapter = new StickerGridAdapter(context, stickerGroups[defaultCategory], gridView);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Example: 2 downloaded groups and 11 built-in ones give 13 slots, with the downloaded groups
	 * at 0–1 and the built-in ones at 2–12.
	 */
	private void initStickerGroups() {
		int[][] downloadedRes = StickerCatalog.getDownloadedResources();
		int downlN = 0;
		if (downloadedRes != null) downlN = downloadedRes.length;
		int builtinN = StickerGroups.resourceIds.length;
		stickerGroups = new StickerItem[downlN + builtinN][];
		fillGroups(0, downlN, downloadedRes);
		fillGroups(downlN, downlN + builtinN, StickerGroups.resourceIds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
		downloadProgress = v.findViewById(R.id.progress_download);
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.INVISIBLE);
		}
		headerText = (TextView) v.findViewById(R.id.textView_header);
		// Header shown before any tap; later text is built by setBaseSelectedCount and
		// onItemClick.
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), selectionLimit));
		ImageButton menuButton = (ImageButton) v.findViewById(R.id.imb_fragment_sticker_menu);
		menuButton.setOnClickListener(clickListener);
		contentLayout = (LinearLayout) v.findViewById(R.id.grid_content_layout);
		// Build-flavour check; always false in this build
		if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
			contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
		}

		ImageButton okButton = (ImageButton) v.findViewById(R.id.sticker_gallery_ok);
		okButton.setOnClickListener(clickListener);

		toggleButton = (ImageView) v.findViewById(R.id.toggle_button);
		slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
		slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
		slideInAnim.setFillAfter(true);
		slideOutAnim.setFillAfter(true);
		toggleButton.setOnTouchListener(new ToggleTouchListener());
		// Posting defers the measurement until the toggle has been laid out and has a width.
		toggleButton.post(new MeasureToggleTask()); 

		initNavItems();
		NavDrawerAdapter adapter = new NavDrawerAdapter(getActivity(), navItems);
		drawerLayout = (android.support.v4.widget.DrawerLayout) v.findViewById(R.id.layout_gallery_fragment_drawer);
		navDrawerList = (ListView) v.findViewById(R.id.sticker_nav_drawer);
		View drawerHeader = inflater.inflate(R.layout.layout_sticker_header, null, false);
		// The non-selectable header takes list position 0, so category i sits at position i + 1;
		// that is why defaultCategory + 1 is checked and clicks use position - 1.
		navDrawerList.addHeaderView(drawerHeader, null, false);
		navDrawerList.setAdapter(adapter);
		navDrawerList.setItemChecked(defaultCategory + 1, true);
		navDrawerList.setOnItemClickListener(new NavItemClickListener());
		drawerLayout.setDrawerListener(new DrawerStateListener());
		return v;
	}

	/**
	 * Receives the chosen stickers from the OK button, and a notice when the menu button clears
	 * the selection.
	 */
	public interface OnStickersChosenListener {
		public void onStickersChosen(StickerItem[] items);
		public void onSelectionReset();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields keep the host activity, which later supplies strings, colors and the limit
		// dialog.
		context = getActivity();
		this.activity = getActivity();
	}

	public void setListener(OnStickersChosenListener listener) {
		this.listener = listener;
	}

	/**
	 * While the drawer is closed, a call only opens it and returns; while it is open, it zeroes
	 * every selectionCount in every group and empties selectedStickers before notifying the
	 * listener.
	 */
	public void resetSelection() {
		if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.openDrawer(navDrawerList);
			return;
		}
		int total = stickerGroups.length;
		for (int i = 0; i < total; i++) {
			StickerItem[] gr = stickerGroups[i];
			int n = gr.length;
			for (int k = 0; k < n; k++) {
				gr[k].selectionCount = 0;
			}
		}
		selectedStickers.clear();
		// Rewrites the header for the emptied selection.
		setBaseSelectedCount(baseSelectedCount);
		// Redraws the grid so that no badge stays on a cleared item.
		gridAdapter.notifyDataSetChanged();
		if (listener != null) listener.onSelectionReset();
	}

	/**
	 * Builds the list once: downloaded categories fill the first n slots and the 11 fixed
	 * categories follow at n to n + 10, each with its icon and a code from 101 to 111.
	 */
	void initNavItems() {
		if (navItems == null) {
			StickerNavItem[] addedCategories = StickerCatalog.getDownloadedCategories(context);
			int shiftIndex = 0;
			if (addedCategories != null) {
				int n = addedCategories.length;
				shiftIndex = n;
				navItems = new StickerNavItem[11 + shiftIndex];
				for (int i = 0; i < addedCategories.length; i++) {
					navItems[i] = addedCategories[i];
				}

			} else {
				navItems = new StickerNavItem[11];
			}
			navItems[shiftIndex + 0] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_accessory),
					R.drawable.list_accessory, 101);
			navItems[shiftIndex + 1] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_cat_face),
					R.drawable.list_cat_face_44, 102);

			navItems[shiftIndex + 2] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_dog_face),
					R.drawable.list_dog_face, 103);

			navItems[shiftIndex + 3] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_emoji),
					R.drawable.list_emoji, 104);

			navItems[shiftIndex + 4] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_monster),
					R.drawable.list_monster, 105);

			navItems[shiftIndex + 5] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_glasses),
					R.drawable.list_glasses, 106);

			navItems[shiftIndex + 6] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_hat),
					R.drawable.list_hat_18, 107);

			navItems[shiftIndex + 7] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_flower_crown),
					R.drawable.list_flower_crown_17, 108);

			navItems[shiftIndex + 8] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_rainbow),
					R.drawable.list_rainbow_05, 109);

			navItems[shiftIndex + 9] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_text),
					R.drawable.list_text_04, 110);

			navItems[shiftIndex + 10] = new StickerNavItem(
					context.getString(R.string.sticker_navigation_name_list_others),
					R.drawable.list_other_48, 111);
			// With no downloaded categories the shift is 0, so indexes 3, 4 and 9 are the emoji,
			// monster and text entries, and these get marked selected.
			if (addedCategories == null) {
				navItems[9].selected = true;
				navItems[4].selected = true;
				navItems[3].selected = true;
			}
		}
	}

	void prepareLayout() {
	}

	/**
	 * Left edge on screen plus width; the result stays 0 while the view has no width.
	 */
	void measureToggle() {
		int[] loc = new int[2];
		toggleButton.getLocationOnScreen(loc);
		toggleRightX = loc[0] + toggleButton.getWidth();
	}

	class ToggleTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch event on the toggle, not only a tap, opens the drawer and is consumed.
			drawerLayout.openDrawer(navDrawerList);
			return true;
		}
	}

	class MeasureToggleTask implements Runnable {
		@Override
		public void run() {
			measureToggle();
		}
	}

	class DrawerStateListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerStateChanged(int newState) {
			if (newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
				drawerLayout.isDrawerOpen(Gravity.LEFT);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Remeasures when the posted measurement found no width yet.
			if (toggleRightX <= 0) measureToggle();
			// Example: with toggleRightX 120, slideOffset 0.5 puts the toggle at x -60 and a fully
			// open drawer (1.0) puts it at -120, so it moves left as the drawer slides in.
			drawerOffsetX = -slideOffset * toggleRightX;
			// setX exists only from API 11, so on older versions the toggle stays where it is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				toggleButton.setX(drawerOffsetX);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
		}
	}

	class NavItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			drawerLayout.closeDrawer(navDrawerList);

			if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
				if (position == 1) {
					contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
				}
				else {
					contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background));
				}
			}
			// Rebinds the grid only when the category changes, so reopening the current one keeps
			// its scroll position. Example: position 3 shows stickerGroups[2].
			if (selectedCategory != position - 1) {
				if (stickerGroups == null) {
					initStickerGroups();
				}
				gridAdapter.setStickers(stickerGroups[position - 1]);
				gridView.smoothScrollToPosition(0);
				gridAdapter.notifyDataSetChanged();
			}
			selectedCategory = position - 1;
		}
	}
	/**
	 * Returns early before setupGrid has run; when hidden, it refreshes the grid so the badges
	 * match selectionCount.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (gridView == null) return;
		if (!isVisibleToUser) {
			gridAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Example: a base of 3 with 2 selected here shows 5 followed by the formatted limit string.
	 */
	public void setBaseSelectedCount(int base) {
		baseSelectedCount = base;
		if (headerText != null) {
			headerText.setText(
					(baseSelectedCount + selectedStickers.size())
					+ String.format(getString(R.string.sticker_items_selected), selectionLimit));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupGrid();
		prepareLayout();
		// Opens the drawer 600 ms after the grid is set up, provided the layout has one.
		if (drawerLayout != null) drawerLayout.postDelayed(new OpenDrawerTask(), 600);
	}

	class OpenDrawerTask implements Runnable {
		@Override
		public void run() {
			drawerLayout.openDrawer(navDrawerList);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class ToolbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imb_fragment_sticker_menu) {
				resetSelection();
			}
			if (id == R.id.sticker_gallery_ok) {
				// Fallback: close the gallery if items are still pending after 30 s
				Handler timingHandler = new Handler();
				timingHandler.postDelayed(new DelayedDismissTask(), 30000);
				// Zeroes every group's selectionCount before the handover, so the grid shows no
				// badges the next time it is drawn.
				int total = stickerGroups.length;
				for (int i = 0; i < total; i++) {
					StickerItem[] gr = stickerGroups[i];
					int n = gr.length;
					for (int k = 0; k < n; k++) {
						gr[k].selectionCount = 0;
					}
				}
				// Copies the list into an array because selectedStickers is cleared right after,
				// and the listener receives the array.
				int size = selectedStickers.size();
				StickerItem[] items = new StickerItem[size];
				for (int i = 0; i < size; i++) {
					items[i] = selectedStickers.get(i);
				}
				selectedStickers.clear();
				// Without a listener the fragment just removes itself, and the selection is
				// dropped.
				if (listener == null) {
					getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
					return;
				}
				for (int i = 0; i < items.length; i++) {
					boolean loaded = items[i].loaded;
				}
				if (pendingCount <= 0) {
					if (downloadProgress != null) downloadProgress.setVisibility(View.INVISIBLE);
					if (listener != null) {
						listener.onStickersChosen(items);
					}
					else {
						getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
					}
				}
			}
		}
		/**
		 * Runs 30 s after OK; getActivity() is checked because the fragment may be detached by
		 * then.
		 */
		class DelayedDismissTask implements Runnable {
			@Override
			public void run() {
				if (pendingCount > 0) {
					if (downloadProgress != null) downloadProgress.setVisibility(View.INVISIBLE);
					if (getActivity() != null) getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
				}
			}
		}
	}

	/**
	 * Handles the limit dialog's OK button; it does nothing, so the dialog simply closes.
	 */
	class DialogDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adding is blocked at the limit but removing is not. Example: a base of 4 with 8 selected
		// makes 12, so tapping an unselected item shows the dialog, while tapping a selected one
		// deselects it.
		if ((baseSelectedCount + selectedStickers.size()  >= selectionLimit) && (gridAdapter.stickers[position].selectionCount == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(String.format(getString(R.string.sticker_choose_limit), selectionLimit));
			builder.setPositiveButton("OK", new DialogDismissListener());
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		// Here selectionCount only toggles between 0 and 1.
		if (gridAdapter.stickers[position].selectionCount == 0) {
			gridAdapter.stickers[position].selectionCount++;
		}
		else
			gridAdapter.stickers[position].selectionCount = 0;
		// Updates the tapped cell's badge directly instead of waiting for the adapter to redraw
		// it.
		ImageView selectionIndicator = (ImageView) view.findViewById(R.id.image_view_item_selected);
		if (selectionIndicator.getVisibility() == View.INVISIBLE && gridAdapter.stickers[position].selectionCount == 1)
			selectionIndicator.setVisibility(View.VISIBLE);
		if (selectionIndicator.getVisibility() == View.VISIBLE && gridAdapter.stickers[position].selectionCount == 0)
			selectionIndicator.setVisibility(View.INVISIBLE);
		StickerItem item = gridAdapter.stickers[position];
		if (gridAdapter.stickers[position].selectionCount != 1) {
			// Removes by identity, not by equals, and only the first match.
			for (int i = 0; i < selectedStickers.size(); i++) {
				if (selectedStickers.get(i) == item) {
					selectedStickers.remove(i);
					break;
				}
			}
		}
		else {
			selectedStickers.add(gridAdapter.stickers[position]);
		}
		headerText.setText(
				(baseSelectedCount + selectedStickers.size()) 
				+ String.format(getString(R.string.sticker_items_selected), selectionLimit));
	}
}
