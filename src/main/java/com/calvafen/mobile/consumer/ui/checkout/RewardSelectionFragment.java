/*
 * Builds a reward picker entirely in code. The top column holds one check box per loyalty reward,
 * two to a row, and a button at the bottom applies the choice. Each box starts checked when
 * CartManager already holds a reward with that code. Its state is kept in selections at the same
 * index as the reward. Apply turns the checked rewards into DollarReward objects, stores them in
 * CartManager and sends a cart update. A response replaces the cart and its rewards, while an
 * error restores the rewards captured when the fragment was created; in every case the host
 * activity then finishes.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.CheckoutManager;
import com.calvafen.mobile.consumer.account.callback.CartCallback;
import com.calvafen.mobile.consumer.cart.ApiCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.List;

public class RewardSelectionFragment extends AbstractBaseFragment {

	private static final CalvaFenLogger logger = new
			CalvaFenLogger(RewardSelectionFragment.class);

	@Override
	protected CalvaFenLogger getLogger() {
		return logger;
	}

	private View rootView;
	private Context context;
	/**
	 * Read once when the fragment is constructed; a null or absent profile makes onCreateView
	 * finish the activity.
	 */
	Optional<LoyaltyProfileModel> loyaltyProfileResult = CalvaFenApplication.getInstance().getLoyaltyProfileHolder();
	private List<LoyaltyRewardsModel> rewards;
	private List<Boolean> selections = new ArrayList<>();
	/**
	 * The cart's rewards as they were at construction, put back into CartManager if the update
	 * fails.
	 */
	private List<DollarReward> originalRewards = CartManager.getDollarRewards();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = new RelativeLayout(getActivity());
		context = getContext();
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams totalsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		totalsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		linearLayout.setLayoutParams(totalsParams);
		((RelativeLayout) rootView).addView(linearLayout);

		if (loyaltyProfileResult != null && loyaltyProfileResult.isPresent()) {
			rewards = CalvaFenApplication.getInstance().getLoyaltyProfileHolder().get().getRewardsList();

			RelativeLayout .LayoutParams rowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(10,10,10,10);


			// two check boxes per row; an odd last reward gets a row of its own
			int x;
			// Rows are (size + 1) / 2. For example, 5 rewards make 3 rows, and the third row holds
			// only index 4 because index 5 fails the bound check in addRewardCheckBox. With 0
			// rewards, no rows are built.
			for(x = 0; x < ((rewards.size() + 1) / 2); x++) {
				LinearLayout row = new LinearLayout(context);
				row.setLayoutParams(rowParams);

				// A weight sum of 1 with a weight of .5 per box gives each box half the row, even
				// when it is alone.
				row.setWeightSum(1f);
				row.setOrientation(LinearLayout.HORIZONTAL);
				addRewardCheckBox(row, x * 2);
				addRewardCheckBox(row, (x * 2) + 1);
				linearLayout.addView(row);
			}

		} else {
			// The view is still built and returned below, since onCreateView must return one even
			// while the activity closes.
			getActivity().finish();
		}

		FrameLayout frameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		frameLayout.setPadding(15, 15, 15, 15);
		frameLayout.setLayoutParams(frameParams);
		((RelativeLayout)rootView).addView(frameLayout);


		Button applyRewards = new Button(context);
		applyRewards.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		applyRewards.setText(this.getResources().getString(R.string.ui_checkout_reward_apply_text));
		applyRewards.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		applyRewards.setBackgroundColor(MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor());
		applyRewards.setTextColor(MobileConfigManager.getInstance().getConfig().getPrimaryButtonTextColor());
		applyRewards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRewards();
			}
		});
		frameLayout.addView(applyRewards);

		return rootView;
	}

	/**
	 * Adds the box for one reward index and skips indexes past the end of the list. Each call
	 * appends to selections, so entry i matches reward i only because rows call this with
	 * increasing indexes starting at 0.
	 */
	private void addRewardCheckBox(LinearLayout row, final int index) {
        if(index < rewards.size()) {

            final LoyaltyRewardsModel reward = rewards.get(index);
            AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                    0, RelativeLayout.LayoutParams.WRAP_CONTENT,.5f);
            checkParams.setMargins(20,20,20,20);

            checkBox.setLayoutParams(checkParams);
            checkBox.setText(reward.getLabelText());
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(checkBox);

            // A result of -1 means the reward's code is not in the cart, so the box starts
            // unchecked.
            int idx = CartManager.indexOfReward(reward.getCode());
            if(idx == -1) {
                selections.add(false);
            } else {
            	selections.add(true);
                checkBox.setChecked(true);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates by index, which relies on the append order kept in
                    // addRewardCheckBox.
                    selections.set(index, isChecked);
                }
            });
        }
	}

	public void applyRewards() {
		//get selected rewards
		List<DollarReward> dollarRewards = new ArrayList<>();
		// Walks selections rather than rewards, so only rewards that got a check box can be
		// applied.
		for(int x = 0; x < selections.size(); x++) {
			if(selections.get(x)) {
				LoyaltyRewardsModel reward = rewards.get(x);

				DollarReward dollarReward = new DollarReward();
				dollarReward.setValue(reward.getAmount());
				dollarReward.setRewardId(reward.getCode());
				dollarReward.setName(reward.getLabelText());
				// Every applied reward takes the profile's redemption type, not a per-reward
				// value.
				dollarReward.setRewardType(loyaltyProfileResult.get().getRewardRedemptionType());

				dollarRewards.add(dollarReward);

			}
		}

		// The new selection is stored before the update is sent, and the callbacks below either
		// replace it or restore the original.
		CartManager.setDollarRewards(dollarRewards);

		showProgressMessage(getResources().getString(R.string.ui_checkout_rewards_applying_msg));


		CheckoutManager.updateCart(CartManager.getCartResponse().getCartId(),
				CartManager.getCartItems(), CartManager.getCouponCodes(),
				CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(),
                null,
				new CartCallback() {
			@Override
			public void onResponse(CartResponse response) {
				// The server's dollar rewards replace the local selection, so the cart keeps only
				// what the server accepted.
				CartManager.setDollarRewards(response.getDollarRewards());
				hideProgress();
				CartManager.setCartResponse(response);
				getActivity().finish();
			}

		}, new ApiCallback() {
			@Override
			public void onSuccess(ApiError error) {
				ToastUtils.showGenericErrorIn(getContext());
				CartManager.setDollarRewards(originalRewards);
				hideProgress();
				getActivity().finish();
			}

			@Override
			public void onFailure() {
				ToastUtils.showGenericErrorIn(getContext());
				CartManager.setDollarRewards(originalRewards);
				hideProgress();
				getActivity().finish();
			}
		});

	}
}
