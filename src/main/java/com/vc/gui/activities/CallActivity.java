/*
 * Hosts the call UI and keeps it in step with the conference manager's call state. onCreate builds
 * the layout, moves the SDK's optional custom button into its container, and registers the screen
 * as the SDK's call-event observer and on the EventBus. It then shows the current state, and every
 * EventConferenceStateChanged event re-reads that state. onDestroy undoes both registrations, and
 * apply lets the SDK accept or end the call through this screen.
 */
package com.vc.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * The call screen: the place-call fragment while calling, the receive-call fragment while an
 * invitation rings, the conference while in one. It closes when the call state is back to IDLE.
 */
public class CallActivity extends FragmentActivity implements CallEventObserver {
    private CallState shownState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ((TextView) findViewById(R.id.call_title)).setText(getIntent().getStringExtra(getString(R.string.extra_conference_join_or_create)));
        findViewById(R.id.conference_hangup).setOnClickListener(v -> TrueConfSDK.getInstance().hangup());

        View customButton = TrueConfSDK.getInstance().obtainCustomButton();
        if (null != customButton) {
            // A View can have only one parent, and addView throws IllegalStateException for a
            // child that already has one, so the button is first detached from any previous
            // container.
            if (customButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) customButton.getParent()).removeView(customButton);
            }
            ((ViewGroup) findViewById(R.id.custom_button_container)).addView(customButton);
        }

        TrueConfSDK.getInstance().provideCallEventObserver(this);
        EventBus.getDefault().register(this);
        // Called once here because an event sent before registration never reaches this screen.
        showCallState();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread naming convention,
     * so the fragment and view changes below run on the UI thread.
     */
    public void onEventMainThread(EventConferenceStateChanged event) {
        showCallState();
    }

    @Override
    public boolean apply(int action) {
        IConferenceManager conferenceManager = getConferenceManager();
        // Any action other than 0 ends the call, so both 1 and unexpected values end up in
        // finishCall.
        return action == 0 ? conferenceManager.acceptCall() : conferenceManager.finishCall();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pairs with provideCallEventObserver in onCreate, and unregistering from the EventBus
        // stops events from reaching a destroyed screen.
        TrueConfSDK.getInstance().unbindCallEventObserver();
        super.onDestroy();
    }

    private void showCallState() {
        CallState state = getConferenceManager().getCallState();
        // Repeated events with an unchanged state do nothing, so fragments are not rebuilt.
        // shownState starts as null, so the first call always acts.
        if (state == shownState) return;
        shownState = state;
        switch (state) {
            case IDLE:
                // IDLE closes the screen, including when it is already the state at creation.
                finish();
                break;
            case PLACE_CALL:
                showFragment(TrueConfSDK.getInstance().getPlaceCallFragment());
                break;
            case RECEIVE_CALL:
                showFragment(TrueConfSDK.getInstance().getReceiveCallFragment());
                break;
            default:
                // The default case covers CONFERENCE: it removes the calling fragment and shows
                // the topic panel in its place.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
                if (null != shown) {
                    // commitNowAllowingStateLoss applies the change immediately, even after the
                    // state has been saved, so the panel never appears next to a stale fragment.
                    getSupportFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
                }
                ((TextView) findViewById(R.id.conference_topic)).setText(getConferenceManager().getConferenceTopic());
                findViewById(R.id.conference_panel).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Hides the conference panel so that only the fragment shows; replace swaps out whatever
        // fragment held the container.
        findViewById(R.id.conference_panel).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.call_fragment_container, fragment).commitNowAllowingStateLoss();
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }
}
