/*
 * Settings are built with the applicationId, changed through setters and flattened into a Parcel
 * for the Intent extra. Parcel data is positional, so writeToParcel and the Parcel constructor
 * must write and read the same fields with the same types in the same order. Title,
 * warningTextColor, obrigatorio, obrigatorioText, the button texts and buttonAdicionarTextColor
 * have no setters here, so they keep their field defaults.
 */
package br.com.lannevio.selecionaarquivo;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Settings of SendActivity, passed as a Parcelable extra under PARAM: the upload target (bucket and
 * identity pool), the file limit, the files already chosen and the texts of the screen.
 */
public class SendArquivoConfig implements Parcelable {

    /**
     * SendActivity checks this key with containsKey and throws if it is absent.
     */
    public static final String PARAM = "br.com.lannevio.sendarquivo.param";

    private String applicationId;
    private String bucketName;
    private String identityPoolId;
    /**
     * Zero or less means no limit.
     */
    private int maxFiles;
    /**
     * Starts as an empty, non-null list; SendActivity adopts the returned list object itself as
     * its working list when it is not null.
     */
    private ArrayList<ArquivoTO> arquivosIniciais = new ArrayList<>();
    private String title = "Enviar arquivos";
    private String emptyText = "Nenhum arquivo adicionado.";
    /**
     * Empty by default; SendActivity renders it through Html.fromHtml, so it may hold HTML markup.
     */
    private String warningText = "";
    /**
     * ARGB color ints, as produced by android.graphics.Color.
     */
    private int warningTextColor = Color.DKGRAY;
    /**
     * When true, SendActivity refuses to conclude while its list is empty and shows
     * obrigatorioText.
     */
    private boolean obrigatorio;
    private String obrigatorioText = "É obrigatório enviar pelo menos um arquivo.";
    private String buttonAdicionarText = "Adicionar arquivo";
    private int buttonAdicionarTextColor = Color.WHITE;
    private String buttonConcluirText = "Concluir";

    /**
     * applicationId is the app's package; SendActivity uses it for the camera FileProvider
     * authority (applicationId + ".provider").
     */
    public SendArquivoConfig(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
     * same position in both.
     */
    @SuppressWarnings("unchecked")
    protected SendArquivoConfig(Parcel in) {
        applicationId = in.readString();
        bucketName = in.readString();
        identityPoolId = in.readString();
        maxFiles = in.readInt();
        // readSerializable returns Object, hence the unchecked cast; a null list written by
        // setArquivosIniciais(null) comes back as null.
        arquivosIniciais = (ArrayList<ArquivoTO>) in.readSerializable();
        title = in.readString();
        emptyText = in.readString();
        warningText = in.readString();
        warningTextColor = in.readInt();
        // A boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        obrigatorio = in.readByte() != 0;
        obrigatorioText = in.readString();
        buttonAdicionarText = in.readString();
        buttonAdicionarTextColor = in.readInt();
        buttonConcluirText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationId);
        dest.writeString(bucketName);
        dest.writeString(identityPoolId);
        dest.writeInt(maxFiles);
        // The whole ArrayList is serialized, so every ArquivoTO in it must be Serializable.
        dest.writeSerializable(arquivosIniciais);
        dest.writeString(title);
        dest.writeString(emptyText);
        dest.writeString(warningText);
        dest.writeInt(warningTextColor);
        dest.writeByte((byte) (obrigatorio ? 1 : 0));
        dest.writeString(obrigatorioText);
        dest.writeString(buttonAdicionarText);
        dest.writeInt(buttonAdicionarTextColor);
        dest.writeString(buttonConcluirText);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR for getParcelable to rebuild the object from
     * the Parcel.
     */
    public static final Creator<SendArquivoConfig> CREATOR = new Creator<SendArquivoConfig>() {
        @Override
        public SendArquivoConfig createFromParcel(Parcel in) {
            return new SendArquivoConfig(in);
        }

        @Override
        public SendArquivoConfig[] newArray(int size) {
            return new SendArquivoConfig[size];
        }
    };

    public String getApplicationId() {
        return applicationId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public void setIdentityPoolId(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public int getMaxFiles() {
        return maxFiles;
    }

    /**
     * With a positive limit, SendActivity blocks picking when the list size equals it: maxFiles 3
     * with 3 files shows the limit toast, while 0 never blocks.
     */
    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    public ArrayList<ArquivoTO> getArquivosIniciais() {
        return arquivosIniciais;
    }

    /**
     * Null is allowed; SendActivity then keeps its own empty list.
     */
    public void setArquivosIniciais(ArrayList<ArquivoTO> arquivosIniciais) {
        this.arquivosIniciais = arquivosIniciais;
    }

    public String getTitle() {
        return title;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public int getWarningTextColor() {
        return warningTextColor;
    }

    public boolean isObrigatorio() {
        return obrigatorio;
    }

    public String getObrigatorioText() {
        return obrigatorioText;
    }

    public String getButtonAdicionarText() {
        return buttonAdicionarText;
    }

    public int getButtonAdicionarTextColor() {
        return buttonAdicionarTextColor;
    }

    public String getButtonConcluirText() {
        return buttonConcluirText;
    }
}
