/*
 * Sets up the rede_credenciada screen: it tags the screen for crash reports and analytics, then
 * shows a toolbar with a back arrow and a title taken from the client customization. A ViewPager
 * is filled from GuiaTabAdapter, and the TabLayout takes its tabs from that adapter's page titles.
 * The tab mode is forced to fixed and fill only when getUrlRedeDescredenciada is null, which is
 * also when the adapter has two pages instead of three.
 */
package br.com.lannevio.guia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradebex.cassi.R;

public class GuiaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance().setCustomKey("screen", "rede_credenciada");
		new AnalyticsHelper(this).trackScreen("rede_credenciada");
		setContentView(R.layout.guia_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

		CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
		getSupportActionBar().setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.REDE_CREDENCIADA));

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuiaTabAdapter(this, getSupportFragmentManager()));

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
		if(customizacaoCliente.getUrlRedeDescredenciada() == null) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		}
		// Called after setAdapter because the TabLayout builds its tabs from the adapter it finds
		// on the pager.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up finishes this activity instead of navigating to a parent.
		finish();
		return true;
	}
}
