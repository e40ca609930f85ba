/*
 * Lists the boxing actions a coach holds at VERY_HARD difficulty and speaks an action's speech
 * text when its row is tapped. onCreateView applies the activity's locale and inflates the layout.
 * Each onResume runs setup, which fills the list and creates a new TextToSpeech engine. onPause
 * shuts that engine down. The adapter's array of codes and the sorted action list are built in the
 * same order, so getView finds a row's action by its position.
 */
package com.cydazo.boxingcoach.common.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.activity.MainActivity;
import com.cydazo.boxingcoach.common.model.Coach;
import com.cydazo.boxingcoach.common.model.Settings;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HelpFragment extends Fragment {
    public static final String TAG = "ROUND";
    ListView list;
    TextToSpeech textToSpeech;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity or this cast throws; setLocale runs before inflation so
        // the layout is built after the activity's locale change.
        MainActivity activity = (MainActivity) getActivity();
        activity.setLocale();
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        setup();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine made by this resume's setup is shut down; the next resume makes a new one.
        textToSpeech.shutdown();
    }

    private void setup() {
        getActivity().setTitle(R.string.action_help);
        // The list is looked up through the activity, which works because the fragment's view is
        // attached by the time onResume runs.
        list = (ListView) getActivity().findViewById(R.id.list);

        showBoxingActions(list);

        // A new engine is created on every resume and shut down on pause. Settings are applied only
        // once init reports back, and taps that come earlier may not be spoken.
        textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                textToSpeech.setPitch((float) 1.3);
                textToSpeech.setSpeechRate(1);
                textToSpeech.setLanguage(new Locale(Settings.getInstance().getLanguageName()));
            }
        });

        setHasOptionsMenu(true);
    }

    private void showBoxingActions(ListView list) {
        // VERY_HARD is passed so the coach's table is built at the hardest difficulty.
        Coach coach = new Coach(getActivity(), BoxingAction.DIFFICULTY.VERY_HARD);
        Table<BoxingAction.SIDE, BoxingAction.TYPE, List<BoxingAction>> coachBoxingActions = coach.getBoxingActions();

        ArrayList<BoxingAction> boxingActions = new ArrayList<>();
        for (BoxingAction.SIDE side : BoxingAction.SIDE.values()) {
            for (BoxingAction.TYPE type : BoxingAction.TYPE.values()) {
                // Each side and type pair must map to a list, because a missing cell makes
                // Table.get return null and size() would then throw.
                for (int i = 0; i < coachBoxingActions.get(side, type).size(); i++) {
                    boxingActions.add(coachBoxingActions.get(side, type).get(i));
                }
            }
        }

        final List<BoxingAction.DIFFICULTY> difficulties = Arrays.asList(BoxingAction.DIFFICULTY.values());

        Collections.sort(boxingActions, new Comparator<BoxingAction>() {
            public int compare(BoxingAction lhs, BoxingAction rhs) {
                int lvalue = difficulties.indexOf(lhs.getDifficulty());
                int rvalue = difficulties.indexOf(rhs.getDifficulty());
                // Different difficulties are compared by the decimal text of their enum positions,
                // so index 0 ("0") sorts before index 2 ("2"); equal difficulties fall back to the
                // code's text order.
                return (lvalue != rvalue)
                        ? String.valueOf(lvalue).compareTo(String.valueOf(rvalue))
                        : lhs.getCode().compareTo(rhs.getCode());
            }
        });

        // This array backs the adapter and stays parallel to boxingActions, so reordering one
        // without the other would show rows with the wrong action.
        String[] boxingActionsCodes = new String[boxingActions.size()];
        int i = 0;
        for (BoxingAction boxingAction : boxingActions) {
            boxingActionsCodes[i] = boxingAction.getCode(); i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, boxingActionsCodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                final BoxingAction boxingAction = boxingActions.get(position);

                String code = boxingAction.getCode();
                String speech = boxingAction.getSpeech();
                String description = boxingAction.getDescription();

                // A row whose speech differs from its code shows both; code "A" with speech "B"
                // reads "A (B)".
                if (!code.equals(speech)) {
                    code += " (" + speech + ")";
                }

                text1.setText(code);
                text2.setText(description);

                // Rows are recycled through convertView, so the listener is set again on every
                // bind to point at this position's action.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      // QUEUE_ADD queues each tap behind earlier speech instead of cutting it off.
                      textToSpeech.speak(boxingAction.getSpeech(), TextToSpeech.QUEUE_ADD, null);
                    }
                });

                return view;
            }
        };

        list.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Help and settings entries are hidden while the help screen is shown.
        menu.findItem(R.id.action_help).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
    }
}
