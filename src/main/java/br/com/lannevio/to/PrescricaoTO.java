/*
 * Describes one stored prescription as id, description, timestamp and image path, with no setters,
 * and transfers it through a Parcel in the order id, descricao, hora, pathImagem.
 */
package br.com.lannevio.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prescrição guardada no aparelho: descrição, hora do registro (ms) e a foto da receita.
 */
public class PrescricaoTO implements Parcelable {

    /**
     * Chave da linha no PrescricaoDAO; null até ser gravada.
     */
    private Long id;
    private String descricao;
    private long hora;
    private String pathImagem;

    public PrescricaoTO() {
    }

    public PrescricaoTO(Long id, String descricao, long hora, String pathImagem) {
        this.id = id;
        this.descricao = descricao;
        this.hora = hora;
        this.pathImagem = pathImagem;
    }

    public Long getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public long getHora() {
        return hora;
    }

    public String getPathImagem() {
        return pathImagem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip, which
        // writeLong could not do.
        dest.writeValue(id);
        dest.writeString(descricao);
        dest.writeLong(hora);
        dest.writeString(pathImagem);
    }

    public static final Creator<PrescricaoTO> CREATOR = new Creator<PrescricaoTO>() {
        @Override
        public PrescricaoTO createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the same order
            // writeToParcel writes; the Long class loader lets readValue restore the tagged id or
            // null.
            return new PrescricaoTO((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readLong(), in.readString());
        }

        @Override
        public PrescricaoTO[] newArray(int size) {
            return new PrescricaoTO[size];
        }
    };
}
