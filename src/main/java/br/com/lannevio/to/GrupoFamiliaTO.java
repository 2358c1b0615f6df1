/*
 * Holds one family-group member as flat fields plus the raw login JSON node in jsonRetornoLogin.
 * getValue, getCpf, getLoginTO and getMetaLoginDecoded derive extra data from that JSON on demand
 * through the shared ProcessoConfiguracao.mapper. The remaining members are plain getters and
 * setters, and isTitular gives a null-tolerant view of titular. For Parcelable transport, the
 * protected constructor reads back exactly the sequence that writeToParcel writes. It uses
 * escreverData and lerData for dates and a three-state byte for titular, and CREATOR is what
 * Android uses to rebuild instances.
 */
package br.com.lannevio.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.login.LoginTO;
import br.com.lannevio.util.LogHelper;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Membro do grupo familiar, montado pelo ProcessoLogin a partir de cada nó "beneficiarios" do
 * login e gravado pelo GrupoFamiliaDAO. O nó original fica em jsonRetornoLogin. Passado entre
 * telas em "GrupoFamiliaTOParam", às vezes como Parcelable, às vezes como Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrupoFamiliaTO implements Parcelable, Serializable {

    /**
     * The fields below are set through setters and none is validated, so any String or Date field
     * may be null; only the primitive booleans always have a value.
     */
    private String empresa;
    private String matricula;
    private String matriculaAntiga;
    private String plano;
    private String idPlano;
    private String nome;
    private String telefone;
    private String email;
    private String motivoBloqueio;
    private String imagemCartao;
    private String imagemCartaoVerso;
    private String segmentoConvenio;
    private String abrangenciaConvenio;
    private String acomodacaoConvenio;
    private String nrViaCarteirinha;
    private String nrContrato;
    private String uf;
    private String nickname;
    /**
     * Both dates travel through the Parcel as epoch milliseconds, with -1 standing for null (see
     * escreverData and lerData).
     */
    private Date dtNascimento;
    private Date dtValidadeCarteirinha;
    /**
     * bloqueado, cartaoDesabilitado and fgLogado are primitives that default to false, while
     * titular is a Boolean, so an unknown value stays null.
     */
    private boolean bloqueado;
    private Boolean titular;
    private boolean cartaoDesabilitado;
    private boolean fgLogado;
    /**
     * Raw JSON text of this member's login node; every derived getter re-parses it on each call,
     * so replacing it through the setter changes their results immediately.
     */
    private String jsonRetornoLogin;
    private String objetoIntegracao;
    private String senha;
    private String localizador;

    // dados do nó "cooperativas"
    private String seed;
    private String unimedContratada;
    private String convenioAnsContratada;
    private String layoutCartaoVirtual;
    private String nomeCartao;
    private String nomeSocialCartao;

    /**
     * No-argument constructor for Jackson and for callers that fill the object through setters,
     * since the other constructor takes a Parcel.
     */
    public GrupoFamiliaTO() {
    }

    /**
     * Lê uma chave do JSON do login deste beneficiário; null quando ausente ou nula.
     */
    public String getValue(String chave) throws IOException {
        // Without login JSON there is nothing to look up, so every key reads as null instead of
        // failing.
        if (jsonRetornoLogin == null) {
            return null;
        }
        // Parses the whole text on every call; a missing key makes get return null, and malformed
        // JSON raises the IOException declared by the method.
        JsonNode node = ProcessoConfiguracao.mapper.readTree(jsonRetornoLogin).get(chave);
        // An explicit JSON null is treated like an absent key, so {"CPF": null} and {} both give
        // null.
        if (node == null || node.isNull()) {
            return null;
        }
        // asText turns scalar values into text, e.g. {"CPF": 123} and {"CPF": "123"} both yield
        // "123".
        return node.asText();
    }

    /**
     * CPF do beneficiário (chave CPF do login).
     */
    @JsonIgnore
    public String getCpf() throws IOException {
        // Propagates getValue's IOException when the stored JSON cannot be parsed, unlike the
        // other derived getters, which return null.
        return getValue("CPF");
    }

    /**
     * JSON do login convertido em LoginTO; null quando não há JSON ou ele não pode ser lido.
     */
    @JsonIgnore
    public LoginTO getLoginTO() {
        // A missing JSON and a parsing failure both end as null, so callers cannot tell the two
        // cases apart.
        if (jsonRetornoLogin == null) {
            return null;
        }
        try {
            // Maps the whole login node onto LoginTO, building a new instance on every call.
            return ProcessoConfiguracao.mapper.readValue(jsonRetornoLogin, LoginTO.class);
        } catch (IOException e) {
            // The failure is only logged, and the caller receives null.
            LogHelper.log(e);
            return null;
        }
    }

    /**
     * META_LOGIN do login, que vem em Base64, decodificado como JSON; null quando ausente ou
     * inválido.
     */
    @JsonIgnore
    public JsonNode getMetaLoginDecoded() {
        // Catches every exception, including a failing getValue, invalid Base64 and invalid
        // decoded JSON, and turns each of them into a logged null.
        try {
            String metaLogin = getValue("META_LOGIN");
            // An empty value is rejected before decoding, since there is no payload to decode.
            if (metaLogin == null || metaLogin.isEmpty()) {
                return null;
            }
            // Uses Android's Base64 decoder with DEFAULT flags; malformed input throws
            // IllegalArgumentException, which the catch below absorbs.
            byte[] decodificado = Base64.decode(metaLogin, Base64.DEFAULT);
            // The decoded bytes are read as UTF-8 text and parsed as a JSON tree, so the result
            // may be an object, an array or a scalar node.
            return ProcessoConfiguracao.mapper.readTree(new String(decodificado, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.log(e);
            return null;
        }
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getMatriculaAntiga() {
        return matriculaAntiga;
    }

    public void setMatriculaAntiga(String matriculaAntiga) {
        this.matriculaAntiga = matriculaAntiga;
    }

    public String getPlano() {
        return plano;
    }

    public void setPlano(String plano) {
        this.plano = plano;
    }

    public String getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(String idPlano) {
        this.idPlano = idPlano;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    public String getImagemCartao() {
        return imagemCartao;
    }

    public void setImagemCartao(String imagemCartao) {
        this.imagemCartao = imagemCartao;
    }

    public String getImagemCartaoVerso() {
        return imagemCartaoVerso;
    }

    public void setImagemCartaoVerso(String imagemCartaoVerso) {
        this.imagemCartaoVerso = imagemCartaoVerso;
    }

    public String getSegmentoConvenio() {
        return segmentoConvenio;
    }

    public void setSegmentoConvenio(String segmentoConvenio) {
        this.segmentoConvenio = segmentoConvenio;
    }

    public String getAbrangenciaConvenio() {
        return abrangenciaConvenio;
    }

    public void setAbrangenciaConvenio(String abrangenciaConvenio) {
        this.abrangenciaConvenio = abrangenciaConvenio;
    }

    public String getAcomodacaoConvenio() {
        return acomodacaoConvenio;
    }

    public void setAcomodacaoConvenio(String acomodacaoConvenio) {
        this.acomodacaoConvenio = acomodacaoConvenio;
    }

    public String getNrViaCarteirinha() {
        return nrViaCarteirinha;
    }

    public void setNrViaCarteirinha(String nrViaCarteirinha) {
        this.nrViaCarteirinha = nrViaCarteirinha;
    }

    public String getNrContrato() {
        return nrContrato;
    }

    public void setNrContrato(String nrContrato) {
        this.nrContrato = nrContrato;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Date getDtNascimento() {
        return dtNascimento;
    }

    public void setDtNascimento(Date dtNascimento) {
        this.dtNascimento = dtNascimento;
    }

    public Date getDtValidadeCarteirinha() {
        return dtValidadeCarteirinha;
    }

    public void setDtValidadeCarteirinha(Date dtValidadeCarteirinha) {
        this.dtValidadeCarteirinha = dtValidadeCarteirinha;
    }

    public boolean getBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    /**
     * Returns the raw value, which may be null; isTitular collapses it to a plain boolean.
     */
    public Boolean getTitular() {
        return titular;
    }

    /**
     * Titular ausente conta como dependente.
     */
    public boolean isTitular() {
        // Boolean.TRUE.equals avoids unboxing a null, which would throw NullPointerException, so
        // null and false both give false.
        return Boolean.TRUE.equals(titular);
    }

    public void setTitular(Boolean titular) {
        this.titular = titular;
    }

    public boolean isCartaoDesabilitado() {
        return cartaoDesabilitado;
    }

    public void setCartaoDesabilitado(boolean cartaoDesabilitado) {
        this.cartaoDesabilitado = cartaoDesabilitado;
    }

    public boolean getFgLogado() {
        return fgLogado;
    }

    public void setFgLogado(boolean fgLogado) {
        this.fgLogado = fgLogado;
    }

    public String getJsonRetornoLogin() {
        return jsonRetornoLogin;
    }

    public void setJsonRetornoLogin(String jsonRetornoLogin) {
        this.jsonRetornoLogin = jsonRetornoLogin;
    }

    public String getObjetoIntegracao() {
        return objetoIntegracao;
    }

    public void setObjetoIntegracao(String objetoIntegracao) {
        this.objetoIntegracao = objetoIntegracao;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getLocalizador() {
        return localizador;
    }

    public void setLocalizador(String localizador) {
        this.localizador = localizador;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getUnimedContratada() {
        return unimedContratada;
    }

    public void setUnimedContratada(String unimedContratada) {
        this.unimedContratada = unimedContratada;
    }

    public String getConvenioAnsContratada() {
        return convenioAnsContratada;
    }

    public void setConvenioAnsContrada(String convenioAnsContratada) {
        this.convenioAnsContratada = convenioAnsContratada;
    }

    public String getLayoutCartaoVirtual() {
        return layoutCartaoVirtual;
    }

    public void setLayoutCartaoVirtual(String layoutCartaoVirtual) {
        this.layoutCartaoVirtual = layoutCartaoVirtual;
    }

    public String getNomeCartao() {
        return nomeCartao;
    }

    public void setNomeCartao(String nomeCartao) {
        this.nomeCartao = nomeCartao;
    }

    public String getNomeSocialCartao() {
        return nomeSocialCartao;
    }

    public void setNomeSocialCartao(String nomeSocialCartao) {
        this.nomeSocialCartao = nomeSocialCartao;
    }

    // Parcelable: todos os campos, na mesma ordem em writeToParcel e no construtor

    protected GrupoFamiliaTO(Parcel in) {
        // Reads must follow writeToParcel field for field: a Parcel carries no field names, so
        // reordering or adding a field on one side only shifts every later value into the wrong
        // field.
        empresa = in.readString();
        matricula = in.readString();
        matriculaAntiga = in.readString();
        plano = in.readString();
        idPlano = in.readString();
        nome = in.readString();
        telefone = in.readString();
        email = in.readString();
        motivoBloqueio = in.readString();
        imagemCartao = in.readString();
        imagemCartaoVerso = in.readString();
        segmentoConvenio = in.readString();
        abrangenciaConvenio = in.readString();
        acomodacaoConvenio = in.readString();
        nrViaCarteirinha = in.readString();
        nrContrato = in.readString();
        uf = in.readString();
        nickname = in.readString();
        // Each date occupies one long, decoded by lerData.
        dtNascimento = lerData(in);
        dtValidadeCarteirinha = lerData(in);
        bloqueado = in.readByte() != 0;
        // titular is one byte with three states: -1 for null, 0 for false and any other value for
        // true; writeToParcel only ever writes -1, 0 or 1.
        byte valorTitular = in.readByte();
        titular = valorTitular == -1 ? null : valorTitular != 0;
        cartaoDesabilitado = in.readByte() != 0;
        fgLogado = in.readByte() != 0;
        jsonRetornoLogin = in.readString();
        objetoIntegracao = in.readString();
        senha = in.readString();
        localizador = in.readString();
        seed = in.readString();
        unimedContratada = in.readString();
        convenioAnsContratada = in.readString();
        layoutCartaoVirtual = in.readString();
        nomeCartao = in.readString();
        nomeSocialCartao = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above, so a new field must
        // be added at the same position on both sides.
        dest.writeString(empresa);
        dest.writeString(matricula);
        dest.writeString(matriculaAntiga);
        dest.writeString(plano);
        dest.writeString(idPlano);
        dest.writeString(nome);
        dest.writeString(telefone);
        dest.writeString(email);
        dest.writeString(motivoBloqueio);
        dest.writeString(imagemCartao);
        dest.writeString(imagemCartaoVerso);
        dest.writeString(segmentoConvenio);
        dest.writeString(abrangenciaConvenio);
        dest.writeString(acomodacaoConvenio);
        dest.writeString(nrViaCarteirinha);
        dest.writeString(nrContrato);
        dest.writeString(uf);
        dest.writeString(nickname);
        // Dates go through escreverData, so a null date still takes exactly one long and the
        // positions after it stay aligned.
        escreverData(dest, dtNascimento);
        escreverData(dest, dtValidadeCarteirinha);
        dest.writeByte((byte) (bloqueado ? 1 : 0));
        // Nested ternary: null writes -1, true writes 1 and false writes 0.
        dest.writeByte((byte) (titular == null ? -1 : titular ? 1 : 0));
        dest.writeByte((byte) (cartaoDesabilitado ? 1 : 0));
        dest.writeByte((byte) (fgLogado ? 1 : 0));
        dest.writeString(jsonRetornoLogin);
        dest.writeString(objetoIntegracao);
        dest.writeString(senha);
        dest.writeString(localizador);
        dest.writeString(seed);
        dest.writeString(unimedContratada);
        dest.writeString(convenioAnsContratada);
        dest.writeString(layoutCartaoVirtual);
        dest.writeString(nomeCartao);
        dest.writeString(nomeSocialCartao);
    }

    /**
     * Data nula vai como -1.
     */
    private static void escreverData(Parcel dest, Date data) {
        // Stores epoch milliseconds; -1 is the null marker that lerData checks for.
        dest.writeLong(data == null ? -1 : data.getTime());
    }

    private static Date lerData(Parcel in) {
        // Reads the long written by escreverData and turns -1 back into null; any other value,
        // e.g. 0, becomes a Date at that millisecond.
        long tempo = in.readLong();
        return tempo == -1 ? null : new Date(tempo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<GrupoFamiliaTO> CREATOR = new Creator<GrupoFamiliaTO>() {
        @Override
        public GrupoFamiliaTO createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads the fields in write order.
            return new GrupoFamiliaTO(in);
        }

        @Override
        public GrupoFamiliaTO[] newArray(int size) {
            return new GrupoFamiliaTO[size];
        }
    };
}
