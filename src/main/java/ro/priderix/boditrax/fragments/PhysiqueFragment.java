/*
 * Shows the user's most recent physique record as animated fat and muscle indicators over a chart
 * image, and shows a category description when a chart region is tapped. onCreateView loads the
 * records through bindViews, copies the last record after sorting, picks fat thresholds for its
 * age and gender, then posts a runnable that places the indicators once the image has been
 * measured. A tap on the main image snapshots it into a bitmap, and ColorScanTask scans outward
 * from the tap on a worker thread for reference colours. Back on the UI thread, showCategory maps
 * the colour and region centre to one of nine category images, and showInfo reveals it. Gestures
 * on the root view go through GestureHandler to onMenuAction, which swaps fragments or moves the
 * slider panel.
 */
package ro.priderix.boditrax.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.model.Physique;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.boditrax.fitnessfirst.R;

/**
 * Implements GestureListener so that the GestureHandler created in onCreateView calls back into
 * onGestureBegin, onGestureView and onMenuAction.
 */
public class PhysiqueFragment extends ColoredTabFragment implements GestureHandler.GestureListener {

	private MyApplication app;
	private ImageView physiqueMainImage;
	/**
	 * Holds the nine category images in the order built by bindViews; showInfo walks this array to
	 * show one image and hide the rest.
	 */
	private ImageView[ ] imageViews;
	private ImageView hiddenObeseImage;
	private ImageView obeseImage;
	private ImageView solidBuildImage;
	private ImageView underExercisedImage;
	private ImageView standardImage;
	private ImageView standardMuscularImage ;
	private ImageView thinImage;
	private ImageView thinAndMuscularImage;
	private ImageView veryMuscularImage;
	private ImageView fatLineIndicator;
	private ImageView muscleLineIndicator;
	private ImageView muscleAndFatLineIndicator;
	private TextView titleInfo;
	private TextView messageInfo;
	private TextView infoText;
	private Physique physique;
	private List<Physique> physiques;
	/**
	 * Three ascending fat thresholds chosen by loadThresholds; stays null when there are no
	 * records, so computeFatPosition must only run after loadThresholds.
	 */
	private int[] values;
	/**
	 * Copied from the selected record; computeFatPosition may lower it to 45 in place.
	 */
	private double fat;
	private double muscle;
	private boolean touchEnabled = true;
	private GestureHandler gestureHandler;
	/**
	 * Filled in by the posted runnable in onCreateView; stays 0 until then, which would collapse
	 * every computed indicator offset to 0.
	 */
	private int imageHeight;
	private int imageWidth;
	public static final String TAG = "f";

	/**
	 * bindViews must run first, because it loads the physique list and binds every view that the
	 * rest of this method touches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_physique,
				container, false);
		bindViews(rootView);
		// With no records the indicators are hidden, no thresholds are loaded and no gesture
		// handling is attached to the root view.
		if (physiques.size() == 0) {
			muscleAndFatLineIndicator.setVisibility(View.GONE);
			muscleLineIndicator.setVisibility(View.GONE);
			fatLineIndicator.setVisibility(View.GONE);
		} else {
			// The order matters: loadThresholds reads age and gender from the record that
			// selectLatestPhysique builds.
			selectLatestPhysique();
			loadThresholds();
			fat = physique.getFat();
			muscle = physique.getMuscle();

			// Deferred with post so the image's width and height are read after layout rather than
			// as 0; the fat and muscle fields are captured before this runs.
			physiqueMainImage.post(new Runnable() {
				@Override
				public void run() {
					
					imageHeight = physiqueMainImage.getHeight();
					imageWidth = physiqueMainImage.getWidth();
					
					// Exactly one indicator is used for each combination: fat only moves the fat
					// line vertically, muscle only moves the muscle line horizontally, and both
					// move the combined marker. When fat and muscle are both 0, no branch runs and
					// all three indicators keep their layout position and visibility.
					if (fat != 0 && muscle == 0) {
						muscleLineIndicator.setVisibility(View.INVISIBLE);
						muscleAndFatLineIndicator.setVisibility(View.INVISIBLE);
						double fatYPosition = computeFatPosition();
						moveIndicator(fatLineIndicator, 0, fatYPosition);

					}
					if (fat == 0 && muscle != 0) {

						fatLineIndicator.setVisibility(View.INVISIBLE);
						muscleAndFatLineIndicator.setVisibility(View.INVISIBLE);
						double muscleYPosition = computeMusclePosition();
						moveIndicator(muscleLineIndicator, muscleYPosition, 0);
					}
					if (fat != 0 && muscle != 0) {
						fatLineIndicator.setVisibility(View.INVISIBLE);
						muscleLineIndicator.setVisibility(View.INVISIBLE);
						// The combined marker is pulled back by a third of its width and a quarter
						// of its height; the integer division happens before the cast, so a width
						// of 100 gives 33, not 33.33.
						moveIndicator(muscleAndFatLineIndicator,
								computeMusclePosition()- (double)(muscleAndFatLineIndicator.getWidth()/3),
								computeFatPosition()-(double)(muscleAndFatLineIndicator.getHeight()/4));
					}
					int[] location = new int[2];
					Log.d(TAG, "DUMMY location on screen is: " +location[0] + " " +location[1]);
				}
			});

			Log.d(TAG, "Values array: " + values.length + " " + values[0] + " " + values[1] + " " + values[2]);

			gestureHandler = new GestureHandler(getActivity(), this);
			// Every touch on the root view goes to the gesture handler and is consumed by
			// returning true.
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureHandler.handleTouch(v, event);
					return true;
				}
			});
		}
		return rootView;
	}
	
	/**
	 * Makes the root view focusable in touch mode and requests focus, so that key events reach the
	 * listener below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-up of BACK, so the activity finishes once per press; the
				// event is consumed, and other keys return false for default handling.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						
						getActivity().finish();
						Log.d(TAG, "Back Pressed");
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Later if statements overwrite earlier ones, so the highest matching age row wins. A male
	 * aged 45 passes the 40 check but not the 50 check and gets {11, 22, 28]; an age under 5 keeps
	 * the first row. Any gender other than "M" or "F" gets the default row. Gender must not be
	 * null, because a switch on a null String throws NullPointerException.
	 */
	private void loadThresholds() {
		int age = physique.getAge();
		String gender = physique.getGender();
		switch (gender) {
			case "M":
				values = new int[] { 11, 18, 22 };
				if (age >= 5) values = new int[] { 12, 19, 23 };
				if (age >= 6) values = new int[] { 12, 20, 24 };
				if (age >= 7) values = new int[] { 13, 20, 25 };
				if (age >= 8) values = new int[] { 13, 21, 26 };
				if (age >= 9) values = new int[] { 13, 22, 27 };
				if (age >= 11) values = new int[] { 13, 23, 28 };
				if (age >= 12) values = new int[] { 12, 23, 28 };
				if (age >= 13) values = new int[] { 12, 22, 27 };
				if (age >= 14) values = new int[] { 11, 21, 26 };
				if (age >= 15) values = new int[] { 10, 21, 25 };
				if (age >= 18) values = new int[] { 10, 20, 24 };
				if (age >= 20) values = new int[] { 8, 20, 25 };
				if (age >= 40) values = new int[] { 11, 22, 28 };
				if (age >= 50) values = new int[] { 13, 25, 30 };
				break;
			case "F":
				values = new int[] { 13, 21, 25 };
				if (age >= 5) values = new int[] { 14, 22, 26 };
				if (age >= 6) values = new int[] { 12, 23, 27 };
				if (age >= 7) values = new int[] { 15, 25, 29 };
				if (age >= 8) values = new int[] { 15, 26, 30 };
				if (age >= 9) values = new int[] { 16, 27, 31 };
				if (age >= 10) values = new int[] { 16, 28, 32 };
				if (age >= 13) values = new int[] { 16, 29, 33 };
				if (age >= 16) values = new int[] { 16, 30, 34 };
				if (age >= 17) values = new int[] { 17, 30, 35 };
				if (age >= 18) values = new int[] { 17, 31, 35 };
				if (age >= 20) values = new int[] { 21, 33, 39 };
				if (age >= 40) values = new int[] { 23, 34, 40 };
				if (age >= 50) values = new int[] { 24, 36, 42 };
				break;
			default:
				values = new int[] { 13, 21, 25 };
				break;
		}
		
	}

	/**
	 * Sorts the shared list in place by Physique's natural order and copies fat, age, gender and
	 * muscle from its last element into a fresh object. The caller must ensure the list is not
	 * empty.
	 */
	private void selectLatestPhysique() {
		Collections.sort(physiques);
		physique = new Physique();
		physique.setFat(physiques.get(physiques.size() - 1).getFat());
		physique.setAge(physiques.get(physiques.size() - 1).getAge());
		physique.setGender(physiques.get(physiques.size() - 1).getGender());
		physique.setMuscle(physiques.get(physiques.size() - 1).getMuscle());
	}

	/**
	 * Loads the physique list from the application's database as well as binding views, so
	 * onCreateView can test its size right after this call.
	 */
	private void bindViews(View rootView) {
		app = ((MyApplication) getActivity().getApplication());
		physiques = app.getDatabase().listPhysiques();
		hiddenObeseImage = (ImageView) rootView
				.findViewById(R.id.hiddenObeseImage);
		obeseImage = (ImageView) rootView.findViewById(R.id.obeseImage);
		solidBuildImage = (ImageView) rootView
				.findViewById(R.id.solidBuildImage);
		underExercisedImage = (ImageView) rootView
				.findViewById(R.id.underExercisedImage);
		standardImage = (ImageView) rootView.findViewById(R.id.standardImage);
		standardMuscularImage = (ImageView) rootView
				.findViewById(R.id.standardMuscularImage);
		thinImage = (ImageView) rootView.findViewById(R.id.thinImage);
		thinAndMuscularImage = (ImageView) rootView
				.findViewById(R.id.thinAndMuscularImage);
		veryMuscularImage = (ImageView) rootView
				.findViewById(R.id.veryMuscularImage);
		imageViews = new ImageView[] { hiddenObeseImage, obeseImage,
				solidBuildImage, underExercisedImage, standardImage,
				standardMuscularImage, thinImage, thinAndMuscularImage,
				veryMuscularImage };
		fatLineIndicator = (ImageView) rootView
				.findViewById(R.id.fatLineIndicator);
		muscleLineIndicator = (ImageView) rootView
				.findViewById(R.id.muscleLineIndicator);
		muscleAndFatLineIndicator = (ImageView) rootView
				.findViewById(R.id.muscleAndFatLineIndicator);
		physiqueMainImage = (ImageView) rootView
				.findViewById(R.id.physiqueMainImage);
		
		infoText = (TextView) rootView.findViewById(R.id.p_info_textView);
		infoText.setTypeface(app.getGillSansLightTypeface());
		infoText.setTextColor(getResources().getColor(R.color.color_dark_grey));
		titleInfo = (TextView) rootView.findViewById(R.id.physiqueTitleInfo);
		messageInfo = (TextView) rootView
				.findViewById(R.id.physiqueMessageInfo);

		titleInfo.setTypeface(app.getGillSansTypeface());
		messageInfo.setTypeface(app.getGillSansTypeface());
		physiqueMainImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A tap on the main image is analysed only while touch is enabled through
				// setHomeEnabled, the slider is closed and the fragment is still attached.
				if (touchEnabled && !MainActivity.sliderPanel.isSliderOpen()) {
					if (isAdded()) {
						analyzeTouch(event);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Captures what the image currently draws as a bitmap from its drawing cache, then turns the
	 * cache off again. Touch coordinates are truncated to ints, and the pixel scan runs in
	 * ColorScanTask off the UI thread; that task recycles the bitmap when it has finished
	 * scanning.
	 */
	private void analyzeTouch(MotionEvent event) {

		physiqueMainImage.setDrawingCacheEnabled(true);
		final Bitmap bitmap = Bitmap.createBitmap(physiqueMainImage
				.getDrawingCache());
		physiqueMainImage.setDrawingCacheEnabled(false);
		
		int pixelX = (int)event.getX();
		int pixelY = (int)event.getY();

		new ColorScanTask(pixelX, pixelY).execute(bitmap);

	}
	
	/**
	 * Chooses a category from the colour index and the centre of the scanned region, measured
	 * against the image's right and bottom edges in its parent's coordinates. Example: colour 2,
	 * size {900, 1200}, centre (700, 900): 900 + 60 = 960 is above 800, so it is a lower region,
	 * and 700 is above 600, so the very muscular image is chosen. Colour 0 with a centre in the
	 * lower half matches no branch, so the method returns and nothing is shown.
	 */
	private void showCategory(int right, int left, int up, int down, int colorIndex) {
		
		String title, message;
		ImageView image = null;
		
		int[] size = { physiqueMainImage.getRight(), physiqueMainImage.getBottom() };
		int[] centre = new int[] { (right + left) / 2, (up + down) / 2 };
		
		if ((colorIndex == 0) && (centre[1] < size[1] / 2)) {
			if (centre[0] < (size[0] / 3)) {
				image = hiddenObeseImage;
				title = getString(R.string.hidden_obese_title);
				message = getString(R.string.hidden_obese_info);
			} else {
				image = obeseImage;
				title = getString(R.string.obese_title);
				message = getString(R.string.obese_info);
			}			
		} else if (colorIndex == 1) {
			// For colour 1, the right half gives solid build, the upper two thirds of the left
			// half give under-exercised, and the rest gives thin.
			if (centre[0] > size[0] / 2) {
				image = solidBuildImage;
				title = getString(R.string.solid_build_title);
				message = getString(R.string.solid_build_info);
			} else if (centre[1] < size[1] * 2 / 3) {
				image = underExercisedImage;
				title = getString(R.string.under_exercised_title);
				message = getString(R.string.under_exercised_info);
			} else {
				image = thinImage;
				title = getString(R.string.thin_title);
				message = getString(R.string.thin_info);
			}
		} else if (colorIndex == 2) {
			// Adding a fifteenth of the centre's y value pushes regions that lie just above the
			// two-thirds line into the lower pair of categories.
			if (centre[1] + (centre[1] / 15) > size[1] * 2 / 3) {
				if (centre[0] > size[0] * 2 / 3) {
					image = veryMuscularImage;
					title = getString(R.string.very_muscular_title);
					message = getString(R.string.very_muscular_info);
				} else {
					image = thinAndMuscularImage;
					title = getString(R.string.thin_muscular_title);
					message = getString(R.string.thin_and_muscular_info);
				}
			} else {
				if (centre[0] > size[0] * 2 / 3) {
					image = standardMuscularImage;
					title = getString(R.string.standard_muscular_title);
					message = getString(R.string.standard_muscular_info);
				} else {
					image = standardImage;
					title = getString(R.string.standard_title);
					message = getString(R.string.standard_info);
				}
			}
		} else {
			return;
		}
		showInfo(image, title, message);
	}
	
	
	// ---------Methods for scanning pixels----------
	private int[] scanDown(int pixelX, int pixelY, Bitmap bmp) {
		int[] pixels = new int[3];
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		int responseRed = 0, responseGreen = 0, responseBlue = 0;
		int scanY = pixelY;
		while (scanY > 0 && scanY < height && pixelX > 0 && pixelX < width) {
			int pixel = bmp.getPixel(pixelX, scanY);

			responseRed = Color.red(pixel);
			responseGreen = Color.green(pixel);
			responseBlue = Color.blue(pixel);
			if (isNear(responseRed, 235) && isNear(responseGreen, 73) && isNear(responseBlue, 37)) {
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 0;
				break;
			} else if (isNear(248, responseRed) && isNear(159, responseGreen) && isNear(16, responseBlue)) {
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 1;
				break;
			} else if (isNear(114, responseRed) && isNear(179, responseGreen) && isNear(103, responseBlue)) {
				
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 2;
				break;
			}
			scanY += 1;
		}

		return pixels;
	}

	/**
	 * Same matching as scanDown, but steps towards smaller y and stops before row 0.
	 */
	private int[] scanUp(int pixelX, int pixelY, Bitmap bmp) {
		int[] pixels = new int[3];
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		int responseRed = 0, responseGreen = 0, responseBlue = 0;
		int scanY = pixelY;
		while (scanY > 0 && scanY < height && pixelX > 0 && pixelX < width) {
			int pixel = bmp.getPixel(pixelX, scanY);

			responseRed = Color.red(pixel);
			responseGreen = Color.green(pixel);
			responseBlue = Color.blue(pixel);
			if (isNear(responseRed, 235) && isNear(responseGreen, 73) && isNear(responseBlue, 37)) {
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 0;
				break;
			} else if (isNear(248, responseRed) && isNear(159, responseGreen) && isNear(16, responseBlue)) {
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 1;
				break;
			} else if (isNear(114, responseRed) && isNear(179, responseGreen) && isNear(103, responseBlue)) {
				
				pixels[0] = pixelX;
				pixels[1] = scanY;
				pixels[2] = 2;
				break;
			}
			scanY += -1;
		}
		return pixels;

	}

	/**
	 * Same matching, but walks the touch row towards smaller x and stops before column 0.
	 */
	private int[] scanLeft(int pixelX, int pixelY, Bitmap bmp) {
		int[] pixels = new int[3];
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int responseRed = 0, responseGreen = 0, responseBlue = 0;
		int scanX = pixelX;
		while (scanX > 0 && scanX < width && pixelY > 0 && pixelY < height) {
			int pixel = bmp.getPixel(scanX, pixelY);

			responseRed = Color.red(pixel);
			responseGreen = Color.green(pixel);
			responseBlue = Color.blue(pixel);
			if (isNear(responseRed, 235) && isNear(responseGreen, 73) && isNear(responseBlue, 37)) {
		
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 0;
				break;
			} else if (isNear(248, responseRed) && isNear(159, responseGreen) && isNear(16, responseBlue)) {
			
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 1;
				break;
			} else if (isNear(114, responseRed) && isNear(179, responseGreen) && isNear(103, responseBlue)) {
				
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 2;
				break;
			}
			scanX += -1;
		}
		return pixels;

	}

	/**
	 * Same matching, but walks the touch row towards larger x until the bitmap's width is reached.
	 */
	private int[] scanRight(int pixelX, int pixelY, Bitmap bmp) {
		int[] pixels = new int[3];
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int responseRed = 0, responseGreen = 0, responseBlue = 0;
		int scanX = pixelX;
		while (scanX > 0 && scanX < width && pixelY > 0 && pixelY < height) {
			int pixel = bmp.getPixel(scanX, pixelY);

			responseRed = Color.red(pixel);
			responseGreen = Color.green(pixel);
			responseBlue = Color.blue(pixel);
			if (isNear(responseRed, 235) && isNear(responseGreen, 73) && isNear(responseBlue, 37)) {
				
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 0;
				break;
			} else if (isNear(248, responseRed) && isNear(159, responseGreen) && isNear(16, responseBlue)) {
		
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 1;
				break;
			} else if (isNear(114, responseRed) && isNear(179, responseGreen) && isNear(103, responseBlue)) {
	
				pixels[0] = scanX;
				pixels[1] = pixelY;
				pixels[2] = 2;
				break;
			}
			scanX += 1;
		}
		return pixels;

	}

	/**
	 * Compares the two values symmetrically, so the swapped argument order in the scans does not
	 * matter. A difference of 19 counts as near; a difference of 20 does not.
	 */
	private boolean isNear(int first, int second) {
		if (Math.abs(first - second) < 20) {
			return true;
		} else return false;
	}

	//===============================================
	//===========ASYNC TASK FOR COLOR SCAN===========
	//===============================================
	
	private class ColorScanTask extends AsyncTask<Bitmap, Void, Integer[]> {
		
		/**
		 * The touch point is fixed when the task is built, so the scan uses the tap position even
		 * if later touches arrive.
		 */
		private int touchX;
		private int touchY;
		
		public ColorScanTask(int touchX, int touchY) {
			super();
			this.touchX = touchX;
			this.touchY = touchY;
		}

		/**
		 * Runs on the UI thread through onPostExecute; it does nothing when the scan failed or the
		 * fragment has been detached in the meantime.
		 */
		protected void onScanResult(Integer[] values) {
			if ((values == null) || !isAdded())
				return;
			
			showCategory(values[0], values[1], values[2], values[3], values[4]);
		}
		
		//return values in this order - right, left, up, down, colorIndex
		protected Integer[] scanColors(Bitmap...params) {
			
			int[] pixelUp = scanUp(touchX, touchY, params[0]);
			int[] pixelDown = scanDown(touchX, touchY, params[0]);
			int[] pixelRight = scanRight(touchX, touchY, params[0]);
			int[] pixelLeft = scanLeft(touchX, touchY, params[0]);
			
			// Only the first missing direction, checked in the order right, left, up, down, is
			// replaced by its opposite. For example, when right is missing it takes left's hit,
			// and the other directions are not checked.
			if (!(pixelRight[0] == 0)) {
				if (!(pixelLeft[0] == 0)) {
					if (!(pixelUp[0] == 0)) {
						if (!(pixelDown[0] == 0)) {
						} else {
							pixelDown = pixelUp;
						}
					} else {
						pixelUp = pixelDown;
					}
				} else {
					pixelLeft = pixelRight;
				}
			} else {
				pixelRight = pixelLeft;
			}
			
			// The bitmap is recycled only after all four scans have read it, so it must not be
			// used after this line.
			params[0].recycle();
			
			// Succeeds only when all four hits share one colour index and left and up were found.
			// Example: a tap at (300, 400) with hits at right x 350, left x 250, up y 350 and down
			// y 480, all with colour 2, returns {350, 250, 350, 480, 2}.
			if ((pixelRight[2] == pixelLeft[2]) && (pixelUp[2] == pixelDown[2])
					&& (pixelLeft[2] == pixelUp[2]) && (!(pixelLeft[0] == 0) && (!(pixelUp[0] == 0)))) {
			
				return new Integer[]{pixelRight[0], pixelLeft[0], pixelUp[1], pixelDown[1], pixelUp[2]};
			} else {
				return null; 
			}
		}
		
		@Override
		protected Integer[] doInBackground(Bitmap... params) {
			return scanColors(params);
		}
		
		@Override
		protected void onPostExecute(Integer[] result) {
			onScanResult(result);
		}
	}
	
	//USED FOR MOVING FAT AND MUSCLE LINE INDICATORS BASED ON THEIR VALUES
	public void moveIndicator(ImageView view, double valueX, double valueY) {
	
		// Both types are 0, which is Animation.ABSOLUTE. The view slides from its position by
		// valueX pixels to the right and by valueY pixels upward, over 3000 ms with deceleration.
		// Fill-after keeps it at the final offset once the animation ends.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
				(float) valueX, 0, 0, 0,
				-(float) valueY);
	   
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(3000);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * The offset is proportional to muscle across 90% of the width for a range of 24. For example,
	 * muscle 12 with a width of 800 gives 12 × 800 × 0.9 / 24 = 360.
	 */
	private double computeMusclePosition() {
		return (muscle * imageWidth * 0.9 / 24);
	}

	/**
	 * The thresholds split the height into four bands, each scaled by 92% and starting at 6%, 39%,
	 * 68% or 84.5% of the height. For example, with thresholds {10, 20, 24}, height 1000 and fat
	 * 15: (5 / 10) × 0.32 × 0.92 × 1000 + 390 = 537.2. A fat of 5 gives 0.5 × 0.33 × 0.92 × 1000 +
	 * 60 = 211.8.
	 */
	private double computeFatPosition() {

		if (fat <= values[0]) {
			return (fat / values[0] * 33.0 / 100.0 * 92.0 / 100.0 * imageHeight + imageHeight * 0.06);
		} else if (fat > values[0] && fat <= values[1]) {
			return ((fat - values[0]) / (values[1] - values[0]) * 32.0 / 100.0
					* 92.0 / 100.0 * imageHeight + imageHeight * 0.39);
		} else if (fat > values[1] && fat <= values[2]) {
			return ((fat - values[1]) / (values[2] - values[1]) * 17.0 / 100.0
					* 92.0 / 100.0 * imageHeight + imageHeight * 0.68);
		} else if (fat > values[2]) {
			// Fat above 45 is capped at 45 by writing to the field, so the top band ends at 0.17 ×
			// 0.92 + 0.845 of the height: 1001.4 for a height of 1000.
			if (fat > 45) {
				fat = 45;
			}
				double position = ((fat - values[2]) / (45 - values[2])
						* 17.0 / 100.0 * 92.0 / 100.0 * imageHeight + imageHeight * 0.845);
				Log.d(TAG, "value fat " + position);
				return (position);
			
		} else {
			return 0;
		}
	}

	@Override
	public void onGestureBegin() {
	}

	@Override
	public void onGestureView(View view) {
	}

	/**
	 * Direction 1 replaces the container with GoalFragment and direction 2 with ResultFragment,
	 * each with its own slide animations and tab selection. Direction 3 closes the slider panel
	 * and direction 4 opens it; any other value is ignored.
	 */
	@Override
	public void onMenuAction(int direction) {
		switch (direction) {
			case 1:
				getActivity().getFragmentManager().beginTransaction()
						.setCustomAnimations(R.animator.fragment_slide_in_up,
								R.animator.fragment_slide_out_up_total)
						.replace(R.id.container, new GoalFragment()).commit();

				selectTab(SliderFragment.goalLayout, "Goal", false);
				break;
	
			case 2:
				getActivity().getFragmentManager().beginTransaction()
						.setCustomAnimations(R.animator.fragment_slide_in_down,
								R.animator.fragment_slide_out_down_total)
						.replace(R.id.container, new ResultFragment())
						.commit();
				
				selectTab(SliderFragment.resultLayout, "Result", false);
				break;
			case 3:
				MainActivity.sliderPanel.closeSlider();
				break;
			case 4:
				MainActivity.sliderPanel.openSlider(270);
				break;
		}
	}

	/**
	 * Matches views by id, not by reference. The matching image is shown with a grey colour filter
	 * and the texts are updated, and every other category image is hidden. The image must not be
	 * null, because its id is read on each pass.
	 */
	public void showInfo(ImageView imageView, String title, String message) {
	
		for (int i = 0; i < imageViews.length; i++) {
			if (imageViews[i].getId() == imageView.getId()) {
				imageViews[i].setVisibility(View.VISIBLE);
				imageViews[i].setColorFilter(getResources().getColor(R.color.grey));
				titleInfo.setText(title);
				messageInfo.setText(message);															
			} else {
				imageViews[i].setVisibility(View.INVISIBLE);
			}

		}

	} 
	
	/**
	 * Also gates the main-image touch listener through touchEnabled, besides forwarding the flag
	 * to setContentEnabled.
	 */
	@Override
	public void setHomeEnabled(boolean enabled) {
		touchEnabled = enabled;
		setContentEnabled(enabled);
	}
}
