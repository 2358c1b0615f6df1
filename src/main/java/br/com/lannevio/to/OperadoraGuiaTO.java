/*
 * Holds an operator's id and nome, which Jackson fills from the id and nome JSON keys, and carries
 * them between screens as a Parcel in which both strings are written and read in the same order.
 */
package br.com.lannevio.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Operadora que o guia médico oferece a clientes multioperadora (multi_operadora_array da
 * configuração); passa entre telas como Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperadoraGuiaTO implements Parcelable, Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("nome")
    private String nome;

    /**
     * Jackson needs this no-argument constructor because the other constructor takes a Parcel.
     */
    public OperadoraGuiaTO() {
    }

    /**
     * Reads id and then nome, matching the order writeToParcel writes them; swapping either side
     * would exchange the two values.
     */
    protected OperadoraGuiaTO(Parcel in) {
        id = in.readString();
        nome = in.readString();
    }

    public static final Creator<OperadoraGuiaTO> CREATOR = new Creator<OperadoraGuiaTO>() {
        @Override
        public OperadoraGuiaTO createFromParcel(Parcel in) {
            return new OperadoraGuiaTO(in);
        }

        @Override
        public OperadoraGuiaTO[] newArray(int size) {
            return new OperadoraGuiaTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nome);
    }
}
