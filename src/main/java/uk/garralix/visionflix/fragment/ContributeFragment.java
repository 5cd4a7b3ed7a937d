/*
 * Shows two buttons that each open WebViewActivity on a fixed page, passed under the "URL" extra.
 * It loads no list data, so the inherited recycler and loader steps find null widgets and change
 * no views.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.WebViewActivity;
import uk.garralix.visionflix.view.BaseButton;

public class ContributeFragment extends BaseFragment {
    private BaseButton btnContribute, btnContactUs;

    @Override
    protected void registerWidgets() {
        btnContribute = mainView.findViewById(R.id.btn_contribute);
        btnContactUs = mainView.findViewById(R.id.btn_contact_us);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute, container, false);
    }

    /**
     * Only defers to BaseFragment, which does nothing here because recyclerView is null.
     */
    @Override
    public void loadOnline() {
        super.loadOnline();
    }

    private void setDetails()
    {
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // This button and the contact button below differ only in the address passed under the URL
        // extra.
        btnContribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", "https://www.streamapp.example/sponsor");
                startActivity(intent);
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", "https://streamapp.example/contact");
                startActivity(intent);
            }
        });
    }
}
