/*
 * Incoming-call view: it shows the caller's name from the conference manager and sends the answer
 * through the SDK's acceptCall, true to accept and false to reject.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.videochat.R;

/**
 * Who calls, with buttons that accept or reject the call.
 */
public class ReceiveCallFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receive_call, container, false);
        ((TextView) view.findViewById(R.id.receive_call_peer)).setText(App.getManagers().getAppLogic().getConferenceManager().getInterlocutorName());
        view.findViewById(R.id.receive_call_accept).setOnClickListener(v -> TrueConfSDK.getInstance().acceptCall(true));
        // Rejecting reuses acceptCall with false instead of a separate method.
        view.findViewById(R.id.receive_call_reject).setOnClickListener(v -> TrueConfSDK.getInstance().acceptCall(false));
        return view;
    }
}
