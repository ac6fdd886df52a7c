/*
 * Wraps one inflated view. Typed id lookups cast findViewById results, and the bind methods copy a
 * ValueString or ValueSpinner into an EditText or Spinner, then write user edits back and tell a
 * per-id Model. Models are stored by view id, so callers fetch them through model and add
 * listeners after binding. makeDatePicker turns an EditText into a date field whose picks pass
 * through the normal text path, so a ValueString bound to the same id receives them.
 */
package uz.greenwhite.lib.view_setup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.util.DateUtil;
import uz.greenwhite.lib.variable.SpinnerOption;
import uz.greenwhite.lib.variable.ValueSpinner;
import uz.greenwhite.lib.variable.ValueString;

/**
 * A view with typed lookups of its children and bindings of values to them.
 */
public class ViewSetup {

    /**
     * Listeners of one bound value. They are called when the view changes the value and on
     * notifyListeners.
     */
    public static class Model {

        /**
         * Called in the order added; the same listener added twice is called twice.
         */
        private final List<ModelChange> listeners = new ArrayList<>();

        public Model add(ModelChange listener) {
            listeners.add(listener);
            return this;
        }

        public void notifyListeners() {
            for (ModelChange listener : listeners) {
                listener.onChange();
            }
        }
    }

    public final View view;
    /**
     * The model of the value bound to each view id. Binding again replaces it.
     */
    private final SparseArray<Model> models = new SparseArray<>();
    /**
     * The TextWatcher installed on each EditText id, kept so that a rebind can remove it.
     */
    private final SparseArray<TextWatcher> watchers = new SparseArray<>();

    public ViewSetup(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        // Inflated with the container for layout parameters but not attached; the caller adds
        // view.
        this(inflater.inflate(layoutResId, container, false));
    }

    public ViewSetup(Context ctx, int layoutResId) {
        // Without a parent, the root layout parameters of the layout resource are ignored.
        this(LayoutInflater.from(ctx).inflate(layoutResId, null));
    }

    public ViewSetup(View view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T id(int viewId) {
        // The cast is unchecked, so asking for the wrong type fails where the result is used, and
        // a missing id gives null.
        return (T) view.findViewById(viewId);
    }

    public TextView textView(int viewId) {
        return id(viewId);
    }

    public EditText editText(int viewId) {
        return id(viewId);
    }

    public CompoundButton compoundButton(int viewId) {
        return id(viewId);
    }

    public ImageView imageView(int viewId) {
        return id(viewId);
    }

    public Button button(int viewId) {
        return id(viewId);
    }

    public ViewGroup viewGroup(int viewId) {
        return id(viewId);
    }

    /**
     * Shows the value in the EditText, and every edit is written back into the value.
     */
    public void bind(int viewId, final ValueString value) {
        EditText editText = editText(viewId);
        TextWatcher old = watchers.get(viewId);
        if (old != null) {
            // Without this removal the old watcher would keep writing into the previously bound
            // value.
            editText.removeTextChangedListener(old);
        }
        // Set before the new watcher is added, so showing the initial text neither rewrites the
        // value nor notifies listeners.
        editText.setText(value.getText());

        // A fresh Model replaces any earlier one for this id, so listeners added to the old model
        // stop hearing edits.
        final Model model = new Model();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke replaces the whole value with the current text, and listeners
                // are notified afterwards.
                value.setText(s.toString());
                model.notifyListeners();
            }
        };
        editText.addTextChangedListener(watcher);
        watchers.put(viewId, watcher);
        models.put(viewId, model);
    }

    /**
     * Lists the option names in the Spinner and selects the value's option; picking another
     * option sets it into the value.
     */
    public void bind(int viewId, final ValueSpinner value) {
        Spinner spinner = id(viewId);
        final MyArray<SpinnerOption> options = value.getOptions();
        List<CharSequence> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < options.size(); i++) {
            names.add(options.get(i).name);
            // Matched by identity, so an equal but distinct SpinnerOption is not found and the
            // first option is selected.
            if (options.get(i) == value.getValue()) {
                selected = i;
            }
        }
        // The adapter lists names instead of the options themselves, and positions match options
        // one to one.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);

        final Model model = new Model();
        // Unlike the text binding, an earlier listener needs no removal, since
        // setOnItemSelectedListener replaces it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the initial selection, which changes nothing.
                SpinnerOption option = options.get(position);
                // Comparison is by identity, so reselecting the current option does not notify,
                // while a value not among the options is replaced by the option at position 0 when
                // the initial selection is reported.
                if (option != value.getValue()) {
                    value.setValue(option);
                    model.notifyListeners();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        models.put(viewId, model);
    }

    /**
     * The model of the value bound to the view.
     */
    public Model model(int viewId) {
        // Null when nothing was bound to the id.
        return models.get(viewId);
    }

    /**
     * A tap on the EditText opens a date picker at its date (today when it holds none); the
     * picked date is written as DateUtil.FORMAT_AS_DATE, so it reaches a bound ValueString.
     */
    public void makeDatePicker(int viewId) {
        final EditText editText = editText(viewId);
        // Not focusable, so the first tap opens the picker instead of the keyboard.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar date = Calendar.getInstance();
                try {
                    // Parsing an empty or unparsable text throws ParseException, which leaves the
                    // calendar at today.
                    date.setTime(DateUtil.FORMAT_AS_DATE.get().parse(editText.getText().toString()));
                } catch (ParseException e) {
                    // no date yet
                }
                new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // clear zeroes the time fields left by getInstance, so only the picked day
                        // remains.
                        picked.clear();
                        // The picker's month counts from 0 like Calendar's, so it passes through
                        // unchanged; the format then prints it one higher, e.g. 0 as 01.
                        picked.set(year, month, dayOfMonth);
                        // setText fires any TextWatcher from bind, which is how the pick reaches
                        // the value and its Model.
                        editText.setText(DateUtil.FORMAT_AS_DATE.get().format(picked.getTime()));
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
