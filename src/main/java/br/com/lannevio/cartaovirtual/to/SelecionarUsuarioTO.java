/*
 * Wraps a single GrupoFamiliaTO so it can travel as a Parcelable argument between the selection
 * list, the card and the token screens. The parcel carries only the nested GrupoFamiliaTO. It is
 * written with writeParcelable and read back with its class loader.
 */
package br.com.lannevio.cartaovirtual.to;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lannevio.to.GrupoFamiliaTO;

/**
 * Beneficiário escolhido para o cartão virtual, passado entre as telas em um Parcelable.
 */
public class SelecionarUsuarioTO implements Parcelable {

    private final GrupoFamiliaTO grupoFamilia;

    public SelecionarUsuarioTO(GrupoFamiliaTO grupoFamilia) {
        this.grupoFamilia = grupoFamilia;
    }

    protected SelecionarUsuarioTO(Parcel in) {
        // Must read in the same order that writeToParcel writes. Any new field has to be added to
        // both methods at the same position.
        grupoFamilia = in.readParcelable(GrupoFamiliaTO.class.getClassLoader());
    }

    public GrupoFamiliaTO getGrupoFamilia() {
        return grupoFamilia;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(grupoFamilia, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelecionarUsuarioTO> CREATOR = new Creator<SelecionarUsuarioTO>() {
        @Override
        public SelecionarUsuarioTO createFromParcel(Parcel in) {
            return new SelecionarUsuarioTO(in);
        }

        @Override
        public SelecionarUsuarioTO[] newArray(int size) {
            return new SelecionarUsuarioTO[size];
        }
    };
}
