/*
 * Hosts the reward selection layout and reports the screen name "REWARD_SELECTION"; it adds no
 * behaviour beyond inflating the layout.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.os.Bundle;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

public class RewardSelectionActivity extends AbstractStyledActivity {

	private static final CalvaFenLogger logger
			= new CalvaFenLogger(LoyaltyActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rewards_selection);
	}

	@Override
	protected String getScreenName() {
		return "REWARD_SELECTION";
	}
}
