/*
 * Shows a list of languages as radio-button rows and keeps one selected language code, so the rows
 * act as a single-choice group. Each bind checks the row whose language id matches the current
 * code, ignoring case. Checking a row stores that row's id as the new code and rebinds every row,
 * which unchecks the others. Callers read the choice through getLanguageCode and can swap the list
 * with setLanguageItems, which refreshes the view.
 */
package app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.LanguageItem;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * Backing list; each row position indexes into it. setLanguageItems replaces it entirely.
     */
    private ArrayList<LanguageItem> alLanguage;
    private final Context context;
    /**
     * Currently selected language id. It is compared case-insensitively with each item's id, so
     * "EN" checks the row whose id is "en".
     */
    private String languageCode;

    public LanguageAdapter(final Context context, final ArrayList<LanguageItem> alLanguage, final String languageCode) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(alLanguage, "alLanguage");
        Intrinsics.checkParameterIsNotNull(languageCode, "languageCode");
        this.context = context;
        this.alLanguage = alLanguage;
        this.languageCode = languageCode;
    }

    @Override
    public int getItemCount() {
        return this.alLanguage.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final LanguageItem languageItem = this.alLanguage.get(position);
        Intrinsics.checkExpressionValueIsNotNull(languageItem, "alLanguage[position]");
        holder.getRadioButton().setText(languageItem.getLanguageName());
        // The listener is cleared before setChecked because a recycled holder still carries the
        // listener bound for its previous row. Without this, setChecked would fire that listener
        // and overwrite languageCode with another row's id.
        holder.getRadioButton().setOnCheckedChangeListener(null);
        holder.getRadioButton().setChecked(StringsKt.equals(this.languageCode, languageItem.getLanguageId(), true));
        holder.getRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // isChecked is ignored, so an uncheck also stores this row's id. After the rebind that
            // row is checked again, which means tapping the selected row leaves it selected.
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                // Select the tapped language and rebind so only that row stays checked
                setLanguageCode(alLanguage.get(holder.getAdapterPosition()).getLanguageId());
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A tap anywhere on the row toggles the button and goes through the listener
                // above. Because of that listener, a row tap can only move the selection to this
                // row.
                holder.getRadioButton().setChecked(!holder.getRadioButton().isChecked());
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.lay_change_language_item, viewGroup, false);
        return new LanguageViewHolder(inflate);
    }

    public final void setLanguageCode(final String languageCode) {
        Intrinsics.checkParameterIsNotNull(languageCode, "<set-?>");
        this.languageCode = languageCode;
    }

    public final void setLanguageItems(final ArrayList<LanguageItem> alLanguage) {
        Intrinsics.checkParameterIsNotNull(alLanguage, "languageItems");
        this.alLanguage = alLanguage;
        this.notifyDataSetChanged();
    }

    public final String getLanguageCode() {
        return this.languageCode;
    }

    /**
     * The radio button is looked up once, when the holder is created, so binds reuse it instead of
     * searching the row's views.
     */
    public final class LanguageViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;

        public LanguageViewHolder(final View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            final View viewById = view.findViewById(R.id.rbLanguage);
            Intrinsics.checkExpressionValueIsNotNull(viewById, "itemView.findViewById(R.id.rbLanguage)");
            this.radioButton = (RadioButton)viewById;
        }

        public final RadioButton getRadioButton() {
            return this.radioButton;
        }
    }
}
