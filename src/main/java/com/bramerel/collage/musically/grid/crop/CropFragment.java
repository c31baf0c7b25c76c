/*
 * Hosts a crop editor built around a CropView made from the bitmap given through setBitmap. On
 * each start it sizes the view to the display, centres it in the layout container and wires eleven
 * aspect-ratio buttons plus the ok, apply and cancel buttons to one shared click listener. Aspect
 * buttons change the view's mode and move the highlight. Apply reports the crop rectangle to the
 * CropListener, and cancel reports cancellation. setBitmap and setListener must be called before
 * the fragment starts, because onStart reads the bitmap and the click path calls the listener.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import face.emoji.photo.effect.R;

public class CropFragment extends Fragment {

	/**
	 * Receives absolute edges, not width and height: each is a crop corner divided by the view's
	 * display scale and multiplied by the ratio, which is 1 here, so the values are pixels of the
	 * supplied bitmap.
	 */
	public interface CropListener {
		void onCrop(int left, int top, int right, int bottom);
		void onCancel();
	}
	
	String imagePath;
	String outputPath;
	CropListener listener;
	CropView cropView;
	Context context;
	Activity activity;
	Button[] buttons;
	/**
	 * Set only in onStart, so notifyApply and notifyCancel do nothing until cropView exists.
	 */
	boolean ready = false;
	Bitmap bitmap;
	/**
	 * One instance serves every button and routes the click by view id in myClickHandler.
	 */
	View.OnClickListener clickListener = new ButtonClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_crop_editor, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context and activity both hold the attached activity, and onStart builds the CropView
		// from context.
		context = getActivity();
		this.activity = getActivity();
	}

	public void setBitmap(Bitmap parm_bitmap) {
		this.bitmap = parm_bitmap;
	}

	public void setListener(CropListener listener) {
		this.listener = listener;
	}
	
	private void notifyCancel() {
		if(ready) listener.onCancel();
	}
	
	private void notifyApply() {
		if(ready) listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
	}
	
	/**
	 * Unlike notifyCancel, this skips the ready check, so the listener must already be set.
	 */
	public void cancel() {
		listener.onCancel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// With imagePath null, CropView relies on the bitmap from setBitmap rather than decoding a
		// file.
		imagePath = null;
		outputPath = null;
		ready = true;

		// CropView fits the bitmap inside the full display size minus its padding, the button row
		// and the toolbar height.
		cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
		
        RelativeLayout layout = (RelativeLayout)getView().findViewById(R.id.crop_view_container); //add cropview to layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);

		// add bottom buttons
		buttons = new Button[11];
		// Index i holds button i+1, and the same index is used as the mode value by myClickHandler
		// and highlightButton.
		buttons[0] = (Button) getView().findViewById(R.id.button1);
		buttons[1] = (Button) getView().findViewById(R.id.button2);
		buttons[2] = (Button) getView().findViewById(R.id.button3);
		buttons[3] = (Button) getView().findViewById(R.id.button4);
		buttons[4] = (Button) getView().findViewById(R.id.button5);
		buttons[5] = (Button) getView().findViewById(R.id.button6);
		buttons[6] = (Button) getView().findViewById(R.id.button7);
		buttons[7] = (Button) getView().findViewById(R.id.button8);
		buttons[8] = (Button) getView().findViewById(R.id.button9);
		buttons[9] = (Button) getView().findViewById(R.id.button10);
		buttons[10] = (Button) getView().findViewById(R.id.button11);
			
		for (Button button : buttons)
			button.setOnClickListener(clickListener);

		getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);	
		
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);	
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
		// set free as selected at first and change button color to highlighted
		highlightButton(0);
		cropView.setMode(0);
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myClickHandler(v);
		}
	}	
	
	/**
	 * Resets all eleven buttons, then marks one, so selectedButton must be 0 to 10.
	 */
	void highlightButton(int selectedButton) {
		// Remove the highlighted border from the other buttons
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].setBackgroundResource(R.drawable.crop_border);
			buttons[j].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}	

		// Highlight the selected button
		buttons[selectedButton].setBackgroundResource(R.drawable.crop_border_selected);
		buttons[selectedButton].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void myClickHandler(View view) {
		int pressedButton = view.getId();
		int mode;

		// button1 to button11 map to modes 0 to 10. CropView.setMode reads mode 0 as free and the
		// others as fixed ratios; for example, button5 gives mode 4, which is 3:2.
		if (pressedButton == R.id.button1) {
			mode = 0;
		} else if (pressedButton == R.id.button2) {
			mode = 1;
		} else if (pressedButton == R.id.button3) {
			mode = 2;
		} else if (pressedButton == R.id.button4) {
			mode = 3;
		} else if (pressedButton == R.id.button5) {
			mode = 4;
		} else if (pressedButton == R.id.button6) {
			mode = 5;
		} else if (pressedButton == R.id.button7) {
			mode = 6;
		} else if (pressedButton == R.id.button8) {
			mode = 7;
		} else if (pressedButton == R.id.button9) {
			mode = 8;
		} else if (pressedButton == R.id.button10) {
			mode = 9;
		} else if (pressedButton == R.id.button11) {
			mode = 10;
		} else if (pressedButton == R.id.button_ok || pressedButton == R.id.button_apply_action) {
			notifyApply();
			return;
		} else if (pressedButton == R.id.button_cancel_action) {
			notifyCancel();
			return;
		} else {
			return;
		}
		
		// For any mode other than 0, setMode resets the crop to the widest centred rectangle of
		// that ratio before the highlight moves.
		cropView.setMode(mode);
		highlightButton(mode);
	}
}
