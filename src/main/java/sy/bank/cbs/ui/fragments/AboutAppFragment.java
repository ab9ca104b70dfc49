/*
 * Shows the about screen: once the view exists, onViewCreated calls init, which installs the
 * layout's toolbar as the host activity's action bar with a title and an up arrow, then writes a
 * version label into the text view. The host activity must be a ParentActivity, or the casts in
 * init throw ClassCastException.
 */
package sy.bank.cbs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import sy.bank.cbs.R;
import sy.bank.cbs.ui.activities.ParentActivity;

public class AboutAppFragment extends Fragment {

    private TextView mTvAppVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    private void init(View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((ParentActivity) getActivity()).setSupportActionBar(toolbar);
        ((ParentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_about_app);
        ((ParentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTvAppVersion = view.findViewById(R.id.tv_version);
        // The version label is a fixed literal, so it changes only when this line is edited, not
        // with the build's own version settings.
        String version = "V1.13.0";
        mTvAppVersion.setText(version);
    }
}
