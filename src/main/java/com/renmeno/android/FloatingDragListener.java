package com.renmeno.android;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Moves the session's floating button with the finger; a tap opens the session screen.
 */
final class FloatingDragListener implements View.OnTouchListener {
	final RemoteControlService service;
	final WindowManager.LayoutParams params;
	final WindowManager windowManager;
	private int startX, startY;
	private float touchX, touchY;

	FloatingDragListener(RemoteControlService service, WindowManager.LayoutParams params, WindowManager windowManager) {
		this.service = service;
		this.params = params;
		this.windowManager = windowManager;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Positions come from the press, not from adding up each step, so rounding errors
				// of moves never add up.
				startX = params.x;
				startY = params.y;
				touchX = event.getRawX();
				touchY = event.getRawY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// With the button at x 40 and the press at raw x 100, a finger at 130 puts the
				// button at 70.
				params.x = startX + (int) (event.getRawX() - touchX);
				params.y = startY + (int) (event.getRawY() - touchY);
				windowManager.updateViewLayout(service.floatingButton, params);
				return true;
			case MotionEvent.ACTION_UP:
				// Compares the press point with the release point, so a drag that ends where it
				// began also counts as a tap.
				if (RemoteControlService.isClick(touchX, event.getRawX(), touchY, event.getRawY())) {
					service.startActivity(new Intent(service, RemoteControlManager.getInstance().getRemoteActivityClass())
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			default:
				// Other actions, such as ACTION_CANCEL, are left unconsumed.
				return false;
		}
	}
}
