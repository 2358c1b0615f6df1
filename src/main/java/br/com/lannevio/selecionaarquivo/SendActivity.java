/*
 * Lets the user pick files from the camera, the gallery or the document picker, and hands each
 * pick to UploadHelper.beginUpload. That helper appends an ArquivoTO to this activity's list,
 * starts the S3 upload and calls back so initData redraws the list. The list starts as the
 * config's initial files, or as the saved list after the activity is recreated; the pending camera
 * Uri is saved along with it. The done menu item returns the list in PARAM_RETORNO with RESULT_OK
 * only when the list is empty and files are optional, or when every file has finished uploading.
 * Actions that need a permission ask for it first, and the permission result resumes the same
 * action.
 */
package br.com.lannevio.selecionaarquivo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bradebex.cassi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SendActivity extends AppCompatActivity {

  /**
   * Extra key under which the result Intent carries the ArrayList of ArquivoTO.
   */
  public static final String PARAM_RETORNO = "br.com.lannevio.sendarquivo.retornoparam";
  /**
   * Shared state: UploadHelper adds to it and removes from it, the delete listener removes from
   * it, and each adapter that initData builds reads it.
   */
  private ArrayList<ArquivoTO> list = new ArrayList<>();

  /**
   * These request codes tell onActivityResult which picker answered; the REQ_PERMISSION codes tell
   * onRequestPermissionsResult which action to resume.
   */
  private static final int REQ_ARQUIVOS = 204;
  private static final int REQ_GALERIA = 203;
  private static final int REQ_FOTO = 205;
  /**
   * Output Uri handed to the camera app. onActivityResult reads the photo from this field rather
   * than from the result Intent, so it must survive recreation while the camera is open.
   */
  private Uri photoUri = null;
  private static final int REQ_PERMISSION_ABRIR = 101;
  private static final int REQ_PERMISSION_GALERIA = 103;
  private static final int REQ_PERMISSION_CAMERA = 102;
  private static final String TAG = "SendArquivo";
  private static final String STATE_LIST = "br.com.lannevio.sendarquivo.state.list";
  private static final String STATE_PHOTO_URI = "br.com.lannevio.sendarquivo.state.photouri";

  SendArquivoConfig sendArquivoConfig;

  RecyclerView recyclerview;
  TextView textviewEmpty;
  View empty;
  TextView textviewWarning;
  Button buttonAdicionar;
  private TransferUtility transferUtility;

  /**
   * Created in configureUI and passed to every adapter that initData builds, so it must exist
   * before the first non-empty redraw.
   */
  private ArquivoRecyclerAdapter.ExcluirArquivoListerner listener;

  @SuppressWarnings("ConstantConditions")
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ly_send_activity2);

    // The SendArquivoConfig extra is mandatory, and a missing key stops the screen at once.
    if (!getIntent().getExtras().containsKey(SendArquivoConfig.PARAM)) {
      throw new IllegalStateException("É preciso passar um objeto SendArquivoConfig como Extra com o nome br.com.lannevio.sendarquivo.param (SendArquivoConfig#PARAM)");
    }
    sendArquivoConfig = getIntent().getExtras().getParcelable(SendArquivoConfig.PARAM);
    // The config's initial files replace the empty default list, so a screen reopened with earlier
    // uploads shows them.
    if (sendArquivoConfig != null && sendArquivoConfig.getArquivosIniciais() != null) {
      list = sendArquivoConfig.getArquivosIniciais();
    }
    // Saved state wins over the config: if two files were added before a rotation, the saved list
    // holds them, while the config holds only the initial ones.
    if (savedInstanceState != null) {
      @SuppressWarnings("unchecked")
      ArrayList<ArquivoTO> salvos = (ArrayList<ArquivoTO>) savedInstanceState.getSerializable(STATE_LIST);
      if (salvos != null) {
        list = salvos;
      }
      photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
    }

    // Order matters: views must be found before the button and configureUI use them, and
    // configureUI creates the delete listener before any adapter is built.
    setupViewReferences();
    setupAddButton();
    configureUI();

    transferUtility = Util.getTransferUtility(this, sendArquivoConfig);

    initData();
  }

  /**
   * The list and photoUri go into the Bundle so that a camera result arriving after recreation
   * still finds its Uri.
   */
  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(STATE_LIST, list);
    outState.putParcelable(STATE_PHOTO_URI, photoUri);
  }

  private void setupViewReferences() {
    buttonAdicionar = (Button) findViewById(R.id.button);
    textviewWarning = (TextView) findViewById(R.id.textview_warning);
    recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
    textviewEmpty = (TextView) findViewById(R.id.textview_empty);
    empty = findViewById(R.id.empty);
  }

  private void setupAddButton() {
    buttonAdicionar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectFileToUpload();
      }
    });
  }

  private void configureUI() {
    textviewWarning.setText(Html.fromHtml(sendArquivoConfig.getWarningText()));
    textviewWarning.setTextColor(sendArquivoConfig.getWarningTextColor());
    buttonAdicionar.setText(sendArquivoConfig.getButtonAdicionarText());
    buttonAdicionar.setTextColor(sendArquivoConfig.getButtonAdicionarTextColor());

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(sendArquivoConfig.getTitle());
    }

    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    recyclerview.addItemDecoration(itemDecoration);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerview.setLayoutManager(layoutManager);

    textviewEmpty.setText(sendArquivoConfig.getEmptyText());

    // The adapter gives the row position; the file is removed at that index and the whole list is
    // rebuilt.
    listener = new ArquivoRecyclerAdapter.ExcluirArquivoListerner() {
      @Override public void onExcluir(ArquivoTO arquivoTO, int position) {
        list.remove(position);
        initData();
      }
    };
    initData();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Only one menu item is added, and onOptionsItemSelected does not check which item was picked.
    menu.add(sendArquivoConfig.getButtonConcluirText())
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Three cases follow. If files are required and the list is empty, a notice appears and the
    // screen stays. If they are optional and the list is empty, the empty list is returned. If the
    // list has files, it is returned only when all uploads are finished.
    if (sendArquivoConfig.isObrigatorio() && list.isEmpty()) {
      AlertDialogFragment fragment =
          AlertDialogFragment.newInstance((String) null, (Integer) null, sendArquivoConfig.getObrigatorioText());
      getSupportFragmentManager().beginTransaction()
          .add(fragment, "AlertDialogFragment")
          .commitAllowingStateLoss();
      return false;
    } else if (!sendArquivoConfig.isObrigatorio() && list.isEmpty()) {
      Intent intent = new Intent();
      intent.putExtra(PARAM_RETORNO, list);
      setResult(RESULT_OK, intent);
      finish();
      return true;
    } else if (list.size() > 0) {

      // Becomes true on the first file still uploading; with one finished and one pending file,
      // the dialog shows and nothing is returned.
      boolean naoFinish = false;

      for (ArquivoTO arquivoTO : list) {
        if (!arquivoTO.isFinished()) {
          naoFinish = true;
          break;
        }
      }

      if (naoFinish) {

       AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
          builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
          builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.app_name)
            .setMessage(R.string.upload_in_progress)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();

        return false;
      } else {
        Intent intent = new Intent();
        intent.putExtra(PARAM_RETORNO, list);
        setResult(RESULT_OK, intent);
        finish();
        return true;
      }
    }
    return false;
  }

  private void selectFileToUpload() {

    // A maxFiles of zero or less means no limit; with maxFiles 3 and three files already in the
    // list, only the toast appears.
    if(sendArquivoConfig != null && list != null && sendArquivoConfig.getMaxFiles() > 0 && sendArquivoConfig.getMaxFiles() == list.size()) {
      Toast.makeText(this, "Limite máximo de arquivos: " + sendArquivoConfig.getMaxFiles(), Toast.LENGTH_SHORT).show();

    } else {

    // The choice is matched by label text, so each label in items must equal the string it is
    // compared with below.
    final CharSequence[] items = {"Foto", "Galeria", "Arquivo"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        if (items[item].equals("Foto")) {
          clickFoto();
        } else {
          if (items[item].equals("Galeria")) {
            clickGaleria();
          } else {
            if (items[item].equals("Arquivo")) {
              clickFile();
            }
          }
        }
      }
    });
      builder.show();
    }
  }

  private void clickFoto() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
          REQ_PERMISSION_CAMERA);
    } else {
      tirarFoto();
    }
  }

  private void clickGaleria() {
    // From API 33 on, the READ_EXTERNAL_STORAGE check is skipped and the gallery opens directly;
    // below it, the permission is requested and abrirGaleria runs from the permission result.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQ_PERMISSION_GALERIA);
    } else {
      abrirGaleria();
    }
  }

  private void abrirGaleria() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    startActivityForResult(intent, REQ_GALERIA);
  }

  void clickFile() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQ_PERMISSION_ABRIR);
    } else {
      abrirSeletorArquivos();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQ_PERMISSION_ABRIR) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        abrirSeletorArquivos();
      } else {
        Toast.makeText(this, "Permissão negada…", Toast.LENGTH_SHORT).show();
      }
    } else {
      if (requestCode == REQ_PERMISSION_GALERIA) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          abrirGaleria();
        } else {
          Toast.makeText(this, "Permissão negada…", Toast.LENGTH_SHORT).show();
        }
      } else {
        if (requestCode == REQ_PERMISSION_CAMERA) {
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tirarFoto();
          } else {
            Toast.makeText(this, "Permissão negada…", Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
  }

  private void abrirSeletorArquivos() {

    Intent intent = new Intent();
    // From KitKat on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE accepts any MIME type; older
    // versions fall back to ACTION_GET_CONTENT.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
    } else {
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.setType("file/*");
    }
    // Checking for a handler first avoids ActivityNotFoundException; without one, a toast is shown
    // instead.
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivityForResult(intent, REQ_ARQUIVOS);
    } else {
      Toast.makeText(this, "Não há aplicativos instalados que possam completar a ação",
          Toast.LENGTH_SHORT).show();
    }
  }

  private void tirarFoto() {

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The photo goes to the app's own pictures directory under a name built from the current time
    // in milliseconds, such as IMG_ followed by that number and .png.
    String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/IMG_" + new Date().getTime() + ".png";
    Log.d(TAG, path);
    File newFile = new File(path);

    // From Nougat on, a file Uri cannot be shared with another app, so FileProvider builds a
    // content Uri whose authority is the applicationId plus ".provider"; the manifest provider
    // must use the same authority.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      photoUri = FileProvider.getUriForFile(this, sendArquivoConfig.getApplicationId() + ".provider", newFile);
      System.out.println("Acessing camera (>= Nougat)");
    } else {
      photoUri = Uri.fromFile(newFile);
      System.out.println("Acessing camera (<= Nougat)");
    }

    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    intent.putExtra("outputFormat", "png");
    // With no camera app installed the launch throws, and a toast is shown instead.
    try {
      startActivityForResult(intent, REQ_FOTO);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "Não há aplicativos instalados que possam completar a ação",
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Document and gallery results carry the chosen Uri in data.getData(); the camera result is
    // handled below through photoUri.
    if (resultCode == Activity.RESULT_OK
        && ((requestCode == REQ_ARQUIVOS) || (requestCode == REQ_GALERIA))) {
      Uri uri = data.getData();
      final SelectedFile selectedFile = new SelectedFile(uri, this);

      try {
        // beginUpload throws IOException when the file cannot be copied to the cache, which the
        // catch below turns into a toast. Only initData matters here; UploadHelper shows its own
        // retry dialog on failure.
        UploadHelper.beginUpload(this, sendArquivoConfig, list, selectedFile, new UploadHelper.UploadHelperCallback() {
          @Override
          public void initData(boolean retry) {
            SendActivity.this.initData();
          }

          @Override
          public void onErrorData() {

          }

          @Override
          public void onErrorDataNegative() {

          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Não foi possível utilizar o arquivo escolhido",
            Toast.LENGTH_LONG)
            .show();
        Log.e(TAG, "Não foi possível utilizar o arquivo escolhido", e);
      }
    } else if (resultCode == Activity.RESULT_OK && (requestCode == REQ_FOTO)) {

      final SelectedFile selectedFile = new SelectedFile(photoUri, this);
      try {
        UploadHelper.beginUpload(this, sendArquivoConfig, list, selectedFile, new UploadHelper.UploadHelperCallback() {
          @Override
          public void initData(boolean retry) {
            SendActivity.this.initData();
          }

          @Override
          public void onErrorData() {

          }

          @Override
          public void onErrorDataNegative() {

          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Não foi possível utilizar o arquivo escolhido",
            Toast.LENGTH_LONG)
            .show();
        Log.e(TAG, "Não foi possível utilizar o arquivo escolhido", e);
      }
    }
  }

  /**
   * The adapter is rebuilt on every change instead of being notified; an empty list swaps the
   * RecyclerView for the empty view.
   */
  void initData() {
    if (!list.isEmpty()) {
      ArquivoRecyclerAdapter adapter = new ArquivoRecyclerAdapter(this, list, listener);
      recyclerview.setAdapter(adapter);
      empty.setVisibility(View.GONE);
      recyclerview.setVisibility(View.VISIBLE);
    } else {
      empty.setVisibility(View.VISIBLE);
      recyclerview.setVisibility(View.GONE);
    }
  }

  /**
   * These helpers classify a document Uri by its provider authority.
   */
  public static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  public static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  public static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }
}
