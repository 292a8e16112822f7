/*
 * Inflates the team_manage_expire_patient layout as this fragment's view and keeps its root in a
 * field; no data, arguments or listeners are bound.
 */
package com.velrerel.suns.doctor.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrerel.suns.doctor.R;

/**
 * @Package 包名：com.velrerel.suns.doctor.patient.fragment
 */
public class PatientManageExpireFragment extends Fragment {

    private View view;

    public PatientManageExpireFragment() {
    }

    public PatientManageExpireFragment getInstance(int position) {
        PatientManageExpireFragment pMEfragment = new PatientManageExpireFragment();
        return pMEfragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without the container as parent, so the root's layout params are
        // not resolved against it; the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.team_manage_expire_patient, null);
        return view;
    }
}
