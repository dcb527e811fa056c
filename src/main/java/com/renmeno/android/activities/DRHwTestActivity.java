/*
 * Runs one step of a hardware test: the test class name comes from the "test" extra, RepairManager
 * supplies the test, and the test supplies its current step. onCreate fills the title, the step
 * label, a row of numbered progress circles and the yes/no/skip/exit buttons from the test and
 * step, then attaches the step; onResume starts it. The step ends through test.finish, called from
 * button listeners, a matching exit key, focus loss while waiting for power, leaving the app while
 * waiting for home, activity result 40, or rotation in the accelerometer rotation step.
 * exitKeyCode, set through setExitKeyCode, is the state these handlers share.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.support.R;
import com.renmeno.android.resources.Drawables;
import com.renmeno.android.resources.Id;
import com.renmeno.android.resources.Layouts;
import com.renmeno.android.hardwaretest.AccelerometerRotationStep;
import com.renmeno.android.hardwaretest.AccelerometerTest;
import com.renmeno.android.hardwaretest.ButtonsTest;
import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.android.hardwaretest.HardwareTestStep;
import com.renmeno.android.hardwaretest.TouchDrawStep;
import com.renmeno.android.hardwaretest.TouchTest;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

import java.util.List;
import java.util.Timer;

public class DRHwTestActivity extends Activity {

  /**
   * Current step; every lifecycle, key and focus handler below forwards to it, so it must be set
   * before onResume calls start.
   */
  HardwareTestStep test;
  /**
   * Kept for onSaveInstanceState and compared in onPause and onConfigurationChanged to pick the
   * special exits for the buttons and accelerometer tests.
   */
  private Class<HardwareTest> testClass;
  /**
   * Key that ends the step as passed; handlers that act on HOME or POWER set it to -1 afterwards
   * so a later callback cannot finish the step a second time.
   */
  int exitKeyCode;
  /**
   * Pixel width per progress circle used to compute the scroll offset that brings the active
   * circle into view.
   */
  private static final Integer stepSpacing = 245;
  boolean firstLaunch = true;

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layouts.hwtest);

    // Restore the test after the activity was recreated
    if (null != savedInstanceState) {
      // Restores the test from saved state, but the intent-extra block below always runs and
      // overwrites testClass and test, so the extra decides which step is shown.
      try {
        testClass = (Class<HardwareTest>) Class.forName(savedInstanceState.getString("test"));
        HardwareTest test_details = RepairManager.getInstance().getHardwareTest(testClass);

        test = test_details.getCurrentStep();

        if (test_details instanceof TouchTest && test instanceof TouchDrawStep) {
          // Puts the config into draw mode while the touch test is on its drawing step.
          RepairManager.getConfig().setBoolean("draw", true);
        }
      } catch (ClassNotFoundException e) {
        // Do nothing
      }
    }

    HardwareTest data = null;

    // Get the current test and step

    Bundle extras = getIntent().getExtras();
    try {
      testClass = (Class<HardwareTest>) Class.forName(extras.getString("test"));
      data = RepairManager.getInstance().getHardwareTest(testClass);

      test = data.getCurrentStep();

      if (data instanceof TouchTest && test instanceof TouchDrawStep) {
        RepairManager.getConfig().setBoolean("draw", true);
      }
    } catch (ClassNotFoundException e) {
      // Do nothing
    }

    // finish() only schedules the close, so the rest of onCreate still runs and builds the views.
    if (RepairManager.getConfig().getBoolean("EXIT_HWTESTS")) finish();

    // Set content

    final TextView title_text = (TextView) findViewById(Id.hwTestTitleTextView);
    final TextView hwTestInfoTextView = (TextView) findViewById(Id.hwTestInfoTextView);
    final TextView hwTestYesButton = (TextView) findViewById(Id.hwTestYesButton);
    final TextView hwTestNoButton = (TextView) findViewById(Id.hwTestNoButton);
    final TextView hwTestSkipButton = (TextView) findViewById(Id.hwTestSkipButton);
    final TextView hwTestExitButton = (TextView) findViewById(Id.hwTestExitButton);
    
    // Optional color resources looked up by name; getIdentifier returns 0 when the app doesn't
    // define them, and the layout's own colors stay.
    int button_bg_id = getApplicationContext().getResources().getIdentifier("hwtest_activity_button_bg", "color", getApplicationContext().getPackageName());
    if (button_bg_id > 0) {
      hwTestYesButton.setBackgroundColor(getResources().getColor(button_bg_id));
      hwTestNoButton.setBackgroundColor(getResources().getColor(button_bg_id));
      hwTestSkipButton.setBackgroundColor(getResources().getColor(button_bg_id));
      hwTestExitButton.setBackgroundColor(getResources().getColor(button_bg_id));
    }
    
    // Text button color
    int button_text_id = getApplicationContext().getResources().getIdentifier("hwtest_activity_button_text", "color", getApplicationContext().getPackageName());
    if (button_text_id > 0) {
      hwTestYesButton.setTextColor(getResources().getColor(button_text_id));
      hwTestNoButton.setTextColor(getResources().getColor(button_text_id));
      hwTestSkipButton.setTextColor(getResources().getColor(button_text_id));
      hwTestExitButton.setTextColor(getResources().getColor(button_text_id));
    }

    title_text.setText(data.title);
    hwTestInfoTextView.setText(test.label);

    // Top position info
    LockedHorizontalScrollView hwTestTopPositionInfoLayouthorizontalScrollView = (LockedHorizontalScrollView) findViewById(Id.hwTestTopPositionInfoLayouthorizontalScrollView);
    LinearLayout hwTestTopPositionInfoImageLayout = (LinearLayout) findViewById(Id.hwTestTopPositionInfoImageLayout);

    final Integer position = data.position;
    final Integer subPosition = data.subPosition;

    // The progress row is built only when the test has more than one sub-position; with exactly
    // one, the scroll view is hidden.
    if (1 != subPosition) {
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      for (int i = 1; i <= subPosition; i++) {
        // A leading line goes before circle 1, drawn active only when the current position is 1.
        if (1 == i) {
          TextView tv = new TextView(this);
          tv.setText("");
          tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, 15);
          tv.setLayoutParams(params);

          if (1 == position) {
            tv.setBackgroundDrawable(getResources().getDrawable(Drawables.hardware_test_active_line));
          } else {
            tv.setBackgroundDrawable(getResources().getDrawable(Drawables.hardware_test_passive_line));
          }

          hwTestTopPositionInfoImageLayout.addView(tv);
        }

        View v;

        if (i == position) {
          v = inflater.inflate(Layouts.hwtestcircleactive, null);
        } else {
          v = inflater.inflate(Layouts.hwtestcircle, null);
        }

        TextView number = (TextView) v.findViewById(Id.testStepText);

        // Two-digit step numbers get extra left padding, 48 in the larger active circle and 33 in
        // a normal one.
        if (i >= 10) {
          if (i == position) {
            number.setPadding(48, 0, 0, 0);
          } else {
            number.setPadding(33, 0, 0, 0);
          }
        }

        number.setText(String.valueOf(i));
        hwTestTopPositionInfoImageLayout.addView(v);

        if (1 != i && 2 != i && i == position) {
          // Scroll target for positions from 3 on: with spacing 245 and position 5, x = 5*245 -
          // (490+100) = 635. postDelayed runs it 50 ms later on the UI thread, after onCreate has
          // returned.
          Integer hwTestTopPositionInfoLayouthorizontalScrollViewScrollToX = (i * stepSpacing) - (stepSpacing * 2 + 100);
          Integer hwTestTopPositionInfoLayouthorizontalScrollViewScrollToY = 0;
          hwTestTopPositionInfoLayouthorizontalScrollView.postDelayed(new ScrollRunnable(this, hwTestTopPositionInfoLayouthorizontalScrollView, hwTestTopPositionInfoLayouthorizontalScrollViewScrollToX, hwTestTopPositionInfoLayouthorizontalScrollViewScrollToY), 50);
        }
      }
    } else {
      hwTestTopPositionInfoLayouthorizontalScrollView.setVisibility(View.GONE);
    }

    // A null label hides the button; pass, fail, skip and exit are each shown only when the step
    // provides or allows them.
    if (test.passLabel != null) {
      hwTestYesButton.setText(test.passLabel);
      hwTestYesButton.setOnClickListener(new HwTestPassListener(this));
    } else {
      hwTestYesButton.setVisibility(View.GONE);
    }

    if (test.failLabel != null) {
      hwTestNoButton.setText(test.failLabel);
      hwTestNoButton.setOnClickListener(new HwTestFailListener(this));
    } else {
      hwTestNoButton.setVisibility(View.GONE);
    }

    if (test.showsSkipButton()) {
      hwTestSkipButton.setOnClickListener(new HwTestNotRunListener(this));
    } else {
      hwTestSkipButton.setVisibility(View.GONE);
    }

    if (test.showsExitButton()) {
      hwTestExitButton.setOnClickListener(new HwTestExitListener(this));
    } else {
      hwTestExitButton.setVisibility(View.GONE);
    }

    // The step is attached only after all views and listeners are set; start follows later in
    // onResume.
    test.attach(this);

  }

  @Override
  public void onStart() {
    super.onStart();
    AppStateHolder.notifyStateChanged();
  }

  final public ImageView getImageView() {
    return (ImageView) findViewById(Id.hwTestImageView);
  }

  final public SurfaceView getSurfaceView() {
    return (SurfaceView) findViewById(Id.hwTestSurfaceView);
  }

  /**
   * Hides the test layout at once and schedules TestResultTimerTask 5000 ms later on a
   * java.util.Timer thread, not the UI thread.
   */
  final public void hideLayoutDelayed() {
    LinearLayout ll = (LinearLayout) findViewById(Id.hwTestLinearLayout);
    ll.setVisibility(View.GONE);
    Timer timer = new Timer();
    timer.schedule(new TestResultTimerTask(this), 5000);
  }

  final public void setExitKeyCode(int exitKeyCode) {
    this.exitKeyCode = exitKeyCode;
  }

  @Override
  public void onSaveInstanceState(Bundle outstate) {
    super.onSaveInstanceState(outstate);
    // Saves the class name read back by Class.forName in onCreate.
    outstate.putString("test", testClass.getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    test.start();
  }

  @Override
  public void onPause() {
    super.onPause();

    // For the buttons test waiting on the home key, wait a second before
    // checking which task is in the foreground.
    if (testClass.equals(ButtonsTest.class) && exitKeyCode == KeyEvent.KEYCODE_HOME) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        AppLogger.info("sleep 1 sec thread");
      }
    }

    // If another package is now in the foreground, finish the test as passed.
    boolean switchedActivity = false;
    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // getRunningTasks(1) asks only for the most recent task; if its top activity belongs to
    // another package, the user is taken to have left the app.
    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);

    if (!runningTaskInfo.isEmpty()) {
      String runningActivity = runningTaskInfo.get(0).topActivity.getPackageName();
      String cls = getPackageName();
      switchedActivity = !runningActivity.equals(cls);
    }

    if (switchedActivity) {
      // Leaving the app counts as a pass only when the step is waiting for home; exitKeyCode is
      // reset first so this cannot repeat.
      if (exitKeyCode == KeyEvent.KEYCODE_HOME) {
        exitKeyCode = -1;
        test.finish(TestResult.TestResultOK);
        finish();
        overridePendingTransition(R.anim.right_slide_in,
            R.anim.left_slide_out);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    AppStateHolder.notifyStateChanged();
  }

  /**
   * When the key set with setExitKeyCode is pressed, finish the test
   * successfully and close.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent properties) {
    // Only the key set with setExitKeyCode is consumed; any other key returns false without
    // calling super.
    if (keyCode == exitKeyCode) {
      test.finish(TestResult.TestResultOK);
      finish();
      overridePendingTransition(R.anim.right_slide_in,
          R.anim.left_slide_out);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Losing focus while waiting for the power key counts as a pass; regaining focus calls
    // test.finish with a null result, whose handling is left to the step.
    if (!hasFocus) {
      // Losing focus while waiting for the power key counts as a pass
      if (exitKeyCode == KeyEvent.KEYCODE_POWER) {
        exitKeyCode = -1;
        test.finish(TestResult.TestResultOK);
        finish();
        overridePendingTransition(R.anim.right_slide_in,
            R.anim.left_slide_out);
      }
    } else
      test.finish((TestResult) null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 40 with RESULT_OK ends the step as passed; other codes and results are ignored.
    if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
      test.finish(TestResult.TestResultOK);
      finish();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotating during the accelerometer rotation step counts as a pass. This callback only runs
    // when the manifest lets the activity handle the change itself; otherwise the activity is
    // recreated instead.
    if (testClass.equals(AccelerometerTest.class)
        && test instanceof AccelerometerRotationStep) {
      test.finish(TestResult.TestResultOK);
      finish();
    }
  }

  // Request the given runtime permissions
  public final void askPermissions(String[] permissions) {
    // An empty array sends no request; otherwise all permissions are asked for at once with
    // request code 101.
    if (permissions.length > 0) {
      ActivityCompat.requestPermissions(this, permissions, 101);
    }
  }

}
