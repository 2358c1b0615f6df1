/*
 * Shows an empty-state screen saying that a location is unavailable or was not found. Each factory
 * method stores its NoLocationType in the arguments under PARAM_TYPE. onCreateView reads that type
 * back, picks the matching title and content string resources and writes them into the inflated
 * layout.
 */
package br.com.lannevio.guia.regiao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.FragmentExtended;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

public class NoLocationFrag extends FragmentExtended {

    public enum NoLocationType {

        LOCATION_NOT_AVAILABLE,

        LOCATION_NOT_FOUND

    }

    public static final String PARAM_TYPE = "noLocationTypeParam";

    public static NoLocationFrag getNotAvailableFrag() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_TYPE, NoLocationType.LOCATION_NOT_AVAILABLE);

        NoLocationFrag noLocationFrag = new NoLocationFrag();
        noLocationFrag.setArguments(bundle);
        return noLocationFrag;
    }

    public static NoLocationFrag getNotFoundFrag() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_TYPE, NoLocationType.LOCATION_NOT_FOUND);

        NoLocationFrag noLocationFrag = new NoLocationFrag();
        noLocationFrag.setArguments(bundle);
        return noLocationFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so no layout params from the container are applied.
        View view = inflater.inflate(R.layout.ly_empty_location, null, false);

        // Without arguments or without the key, the not-available message is shown.
        NoLocationType noLocationType = NoLocationType.LOCATION_NOT_AVAILABLE;
        if (getArguments() != null && getArguments().containsKey(PARAM_TYPE)) {
            noLocationType = (NoLocationType) getArguments().get(PARAM_TYPE);
        }

        int tituloResId = 0;
        int contentResId = 0;

        // Each enum constant selects its own pair of title and content strings.
        switch (noLocationType) {
            case LOCATION_NOT_AVAILABLE:
                tituloResId = R.string.location_not_available_title;
                contentResId = R.string.location_not_available_content;
                break;

            case LOCATION_NOT_FOUND:
                tituloResId = R.string.location_not_found_title;
                contentResId = R.string.location_not_found_content;
                break;
        }

        AQuery aQuery = new AQuery(view);
        aQuery.id(R.id.textview_titulo).text(tituloResId);
        aQuery.id(R.id.textview_content).text(contentResId);

        return view;
    }
}
