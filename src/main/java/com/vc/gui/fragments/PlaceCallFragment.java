/*
 * Outgoing-call view that reads the callee's name from the shared conference manager and offers
 * cancelling.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.app.App;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

/**
 * Who is called, and a button that cancels the call.
 */
public class PlaceCallFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_call, container, false);
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        ((TextView) view.findViewById(R.id.place_call_peer)).setText(conferenceManager.getInterlocutorName());
        // The click handler reuses the manager captured above and calls finishCall directly, not
        // through the SDK singleton as ReceiveCallFragment does.
        view.findViewById(R.id.place_call_cancel).setOnClickListener(v -> conferenceManager.finishCall());
        return view;
    }
}
