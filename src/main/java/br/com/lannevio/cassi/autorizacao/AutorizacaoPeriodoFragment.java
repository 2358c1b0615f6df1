/*
 * Lets the user pick a start date and an end date for an authorization filter, then sends the
 * chosen period back to the authorization screen. The Periodo from the arguments is shared by both
 * date listeners, which write into it. It is also used by the search button, which validates it
 * and forwards the same object in a new bundle. The up button uses the same navigation action but
 * passes no arguments. Both pickers open on the date the view was created.
 */
package br.com.lannevio.cassi.autorizacao;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import br.com.lannevio.cassi.autorizacao.listagem.Periodo;
import br.com.tcsistemas.common.date.DataHelper;

import com.bradebex.cassi.R;

import java.util.Calendar;

public class AutorizacaoPeriodoFragment extends Fragment {
    private View viewPrincipal;

    private enum DATA {
        INICIAL,
        FINAL
    }

    public AutorizacaoPeriodoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding a Periodo under "periodo". With no arguments this throws
        // NullPointerException, and a value of another type throws ClassCastException.
        final Periodo periodo = (Periodo) getArguments().get("periodo");

        viewPrincipal = inflater.inflate(R.layout.ly_filtro_periodo, null);

        // Today's year, month and day become the starting selection of both pickers; the month is
        // zero-based, as both Calendar and DatePicker use it.
        final Calendar calendario = Calendar.getInstance();
        int ano = calendario.get(Calendar.YEAR);
        int mes = calendario.get(Calendar.MONTH);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);

        setActionbar();

        //configura o campo data inicial
        MyDataPicker mDateSetListenerDataInicial = new MyDataPicker((TextView) viewPrincipal.findViewById(R.id.textview_datainicial), DATA.INICIAL, periodo);
        // Each row gets its own listener and dialog. Tapping the row shows the dialog, and the
        // listener writes the picked date into periodo and into that row's text view.
        MyDatePickerDialog mDatePickerDialogInicial = new MyDatePickerDialog(getContext(), mDateSetListenerDataInicial, ano, mes, dia);
        configLayout((LinearLayout) viewPrincipal.findViewById(R.id.ll_data_inicio), mDatePickerDialogInicial);

        //configura o campo data final
        MyDataPicker mDateSetListenerDataFinal = new MyDataPicker((TextView) viewPrincipal.findViewById(R.id.textview_datafinal), DATA.FINAL, periodo);
        MyDatePickerDialog mDatePickerDialogFinal = new MyDatePickerDialog(getContext(), mDateSetListenerDataFinal, ano, mes, dia);
        configLayout((LinearLayout) viewPrincipal.findViewById(R.id.ll_data_final), mDatePickerDialogFinal);

        Button botaoPesquisar = viewPrincipal.findViewById(R.id.button);
        botaoPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only if validate returns normally. Any exception, from
                // validation or from navigate, is shown as a short toast with its message, and the
                // user stays on this screen.
                try {
                    periodo.validate(getContext());

                    Bundle args = new Bundle();
                    args.putSerializable("periodo", periodo);

                    Navigation.findNavController(viewPrincipal).navigate(R.id.action_autorizacao_periodo_fragment_to_autorizacao_fragment, args);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Needed so the fragment receives onOptionsItemSelected for the home (up) button.
        setHasOptionsMenu(true);
        return viewPrincipal;
    }

    private void setActionbar() {
        // Assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {

            //exibe o botão de voltar
            actionBar.setCustomView(R.layout.ly_dash_actionbar);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.selecionar_periodo);
            // The custom layout is set but kept hidden, so the plain title and the arrow up
            // indicator are what show.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);

            actionBar.show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // The up arrow reports android.R.id.home. It navigates with no bundle, so the target
        // screen gets no periodo from here.
        if (id == android.R.id.home) {
            Navigation.findNavController(viewPrincipal).navigate(R.id.action_autorizacao_periodo_fragment_to_autorizacao_fragment);
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public void configLayout(LinearLayout ll, final MyDatePickerDialog mDatePickerDialog) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePickerDialog.show();
            }
        });
    }

    /**
     * implementação do datepickerlistener
     */
    class MyDataPicker implements DatePickerDialog.OnDateSetListener {

        private final TextView textView;

        private final DATA data;

        /**
         * This is the same instance the fragment received, so setting dates here changes what the
         * search button later validates and sends.
         */
        private Periodo periodo;

        public MyDataPicker(TextView textView, DATA data, Periodo periodo) {
            this.textView = textView;
            this.data = data;
            this.periodo = periodo;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
            // A fresh Calendar keeps the current time of day, and set(ano, mes, dia) only replaces
            // the date. Picking 10 March at 14:05 therefore stores 10 March 14:05, not midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(ano, mes, dia);

            // Shows the chosen date, then switches the text to the normal style and the action bar
            // color, marking the field as filled.
            textView.setText(DataHelper.format(calendar.getTime()));
            textView.setTextColor(getContext().getResources().getColor(R.color.action_bar_background_color));
            textView.setTypeface(null, Typeface.NORMAL);

            // INICIAL fills the start date; FINAL, the only other value, fills the end date.
            if (data == DATA.INICIAL) {
                periodo.setDataInicio(calendar.getTime());
            } else {
                periodo.setDataFinal(calendar.getTime());
            }
        }
    }

    /**
     * Implementação do DatePickerDialog que guarda a data atual
     */
    class MyDatePickerDialog extends DatePickerDialog {

        private final Calendar hoje = Calendar.getInstance();
        private final int minDate = hoje.get(Calendar.DAY_OF_MONTH);
        private final int minMonth = hoje.get(Calendar.MONTH);
        private final int minYear = hoje.get(Calendar.YEAR);

        public MyDatePickerDialog(@NonNull Context context, @Nullable OnDateSetListener listener, int year, int month, int dayOfMonth) {
            super(context, listener, year, month, dayOfMonth);
        }

    }
}
