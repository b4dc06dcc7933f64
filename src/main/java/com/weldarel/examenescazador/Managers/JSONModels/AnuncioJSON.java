/*
 * Holds an advert record that travels as JSON, and Gson turns it to and from a string through the
 * two static helpers. Gson reads and writes the private fields directly by reflection, under their
 * Java names. The getters and setters take no part in that path, and renaming a field changes its
 * JSON key. The class is Serializable but declares no serialVersionUID, so the runtime derives one
 * from the class shape; adding or removing fields breaks reading of instances written earlier with
 * Java serialization. Static constants belong to no instance and are left out of the JSON.
 */
package com.weldarel.examenescazador.Managers.JSONModels;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * AnuncioJSON
 */
public class AnuncioJSON implements Serializable {

    //FRIENDLY URL GLOBALES
    public static final String FRIENDLY_URL_DASHBOARD = "examenes-cazador-dashboard";
    //FRIENDLY URL Examenes para Cazar
    public static final String FRIENDLY_URL_EXAMENES_CAZADOR_TEMAS = "examenes-cazador-temas";
    /**
     * Nothing in this class compares friendlyURL with these constants.
     */
    public static final String FRIENDLY_URL_EXAMENES_CAZADOR_PRACTICAS = "examenes-cazador-practicas";
    public static final String FRIENDLY_URL_EXAMENES_CAZADOR_RESPONDER= "examenes-cazador-responder";
    public static final String FRIENDLY_URL_EXAMENES_CAZADOR_RESUMEN= "examenes-cazador-resumen";

    /**
     * Numeric ids default to 0 when their key is missing from the JSON, so after
     * deserializeFromJson an id of 0 can't be told apart from an absent one.
     */
    private long cazadorId;
    private long anuncioId;
    private long espacioPublicitarioId;
    /**
     * A boolean flag whose key is absent reads as false, the same as an explicit false.
     */
    private boolean novedad;
    private boolean descuentoGenerico;
    private boolean descuentoEspecial;
    private boolean clubExamenesCazador;
    private String friendlyURL;
    private String anunciante;
    private boolean tituloHTML;
    private String titulo;
    private String bannerURL;
    /**
     * width and height have no bounds check, and a missing key leaves 0.
     */
    private int width;
    private int height;
    private boolean center;
    private String clickURL;
    /**
     * With a default Gson, Date fields go through Gson's default date handling and not a fixed
     * pattern. A date string that none of its formats accept makes fromJson throw
     * JsonSyntaxException, and toJson writes dates as formatted text, not as epoch numbers.
     */
    private Date fechaDesde;
    private Date fechaHasta;
    private String codigo;
    private String descripcion;
    /**
     * Each view counter, click counter, last-time value and maximum exists twice: once plain and
     * once with an Examenes suffix. The two sets are independent fields, and nothing here keeps
     * them in step or checks a count against its maximum, so vecesSeen can exceed maxVecesVisto.
     */
    private int vecesSeen;
    private int vecesClick;
    private Date lastTimeSeen;
    private Date lastTimeClick;
    private int maxVecesVisto;
    private int maxVecesClick;
    private int vecesSeenExamenes;
    private int vecesClickExamenes;
    private Date lastTimeSeenExamenes;
    private Date lastTimeClickExamenes;
    private int maxVecesVistoExamenes;
    private int maxVecesClickExamenes;
    /**
     * email and telefono are stored as given, with no format check; a missing key leaves null.
     */
    private  String email;
    private String telefono;

    /**
     * Builds a new Gson on each call and maps matching JSON keys onto fields. Unknown keys are
     * ignored, and missing ones keep Java defaults (null, 0, false). A null or empty string
     * returns null rather than an object, and malformed JSON throws JsonSyntaxException. For
     * example, {"anuncioId":5,"novedad":true} gives anuncioId 5, novedad true, width 0 and titulo
     * null.
     */
    public static AnuncioJSON deserializeFromJson(String anuncioJSONSerialized) {
        Gson gson = new Gson();
        return gson.fromJson(anuncioJSONSerialized, AnuncioJSON.class);
    }

    /**
     * Gson by default leaves out null fields, so titulo null produces no titulo key, while
     * primitives such as width are always written, 0 included. Passing null returns the text null.
     * Gson's default date text carries no milliseconds, so a round trip through
     * deserializeFromJson can shift a Date by up to a second.
     */
    public static String serializeToJson(AnuncioJSON anuncioJSON) {
        Gson gson = new Gson();
        return gson.toJson(anuncioJSON);
    }

    /**
     * The accessors from here down are plain field reads and writes in alphabetical order, with no
     * validation or copying. The Date getters hand back the stored Date itself, so mutating the
     * returned object changes this record.
     */
    public String getAnunciante() {
        return anunciante;
    }

    public long getAnuncioId() {
        return anuncioId;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public long getCazadorId() {
        return cazadorId;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getEmail() {
        return email;
    }

    public long getEspacioPublicitarioId() {
        return espacioPublicitarioId;
    }

    public Date getFechaDesde() {
        return fechaDesde;
    }

    public Date getFechaHasta() {
        return fechaHasta;
    }

    public String getFriendlyURL() {
        return friendlyURL;
    }

    public int getHeight() {
        return height;
    }

    public Date getLastTimeClick() {
        return lastTimeClick;
    }

    public Date getLastTimeClickExamenes() {
        return lastTimeClickExamenes;
    }

    public Date getLastTimeSeen() {
        return lastTimeSeen;
    }

    public Date getLastTimeSeenExamenes() {
        return lastTimeSeenExamenes;
    }

    public int getMaxVecesClick() {
        return maxVecesClick;
    }

    public int getMaxVecesClickExamenes() {
        return maxVecesClickExamenes;
    }

    public int getMaxVecesVisto() {
        return maxVecesVisto;
    }

    public int getMaxVecesVistoExamenes() {
        return maxVecesVistoExamenes;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getVecesClick() {
        return vecesClick;
    }

    public int getVecesClickExamenes() {
        return vecesClickExamenes;
    }

    public int getVecesSeen() {
        return vecesSeen;
    }

    public int getVecesSeenExamenes() {
        return vecesSeenExamenes;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCenter() {
        return center;
    }

    public boolean isClubExamenesCazador() {
        return clubExamenesCazador;
    }

    public boolean isDescuentoEspecial() {
        return descuentoEspecial;
    }

    public boolean isDescuentoGenerico() {
        return descuentoGenerico;
    }

    public boolean isNovedad() {
        return novedad;
    }

    public boolean isTituloHTML() {
        return tituloHTML;
    }

    /**
     * The setters accept any value, including null strings, negative sizes and any pair of dates;
     * nothing is checked.
     */
    public void setAnunciante(String anunciante) {
        this.anunciante = anunciante;
    }

    public void setAnuncioId(long anuncioId) {
        this.anuncioId = anuncioId;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public void setCazadorId(long cazadorId) {
        this.cazadorId = cazadorId;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public void setClubExamenesCazador(boolean clubExamenesCazador) {
        this.clubExamenesCazador = clubExamenesCazador;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDescuentoEspecial(boolean descuentoEspecial) {
        this.descuentoEspecial = descuentoEspecial;
    }

    public void setDescuentoGenerico(boolean descuentoGenerico) {
        this.descuentoGenerico = descuentoGenerico;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEspacioPublicitarioId(long espacioPublicitarioId) {
        this.espacioPublicitarioId = espacioPublicitarioId;
    }

    public void setFechaDesde(Date fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public void setFechaHasta(Date fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public void setFriendlyURL(String friendlyURL) {
        this.friendlyURL = friendlyURL;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLastTimeClick(Date lastTimeClick) {
        this.lastTimeClick = lastTimeClick;
    }

    public void setLastTimeClickExamenes(Date lastTimeClickExamenes) {
        this.lastTimeClickExamenes = lastTimeClickExamenes;
    }

    public void setLastTimeSeen(Date lastTimeSeen) {
        this.lastTimeSeen = lastTimeSeen;
    }

    public void setLastTimeSeenExamenes(Date lastTimeSeenExamenes) {
        this.lastTimeSeenExamenes = lastTimeSeenExamenes;
    }

    public void setMaxVecesClick(int maxVecesClick) {
        this.maxVecesClick = maxVecesClick;
    }

    public void setMaxVecesClickExamenes(int maxVecesClickExamenes) {
        this.maxVecesClickExamenes = maxVecesClickExamenes;
    }

    public void setMaxVecesVisto(int maxVecesVisto) {
        this.maxVecesVisto = maxVecesVisto;
    }

    public void setMaxVecesVistoExamenes(int maxVecesVistoExamenes) {
        this.maxVecesVistoExamenes = maxVecesVistoExamenes;
    }

    public void setNovedad(boolean novedad) {
        this.novedad = novedad;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setTituloHTML(boolean tituloHTML) {
        this.tituloHTML = tituloHTML;
    }

    public void setVecesClick(int vecesClick) {
        this.vecesClick = vecesClick;
    }

    public void setVecesClickExamenes(int vecesClickExamenes) {
        this.vecesClickExamenes = vecesClickExamenes;
    }

    public void setVecesSeen(int vecesSeen) {
        this.vecesSeen = vecesSeen;
    }

    public void setVecesSeenExamenes(int vecesSeenExamenes) {
        this.vecesSeenExamenes = vecesSeenExamenes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists every instance field in declaration order and wraps string fields in single quotes, so
     * a null titulo prints as titulo='null' and can't be told apart from the literal text null.
     * Dates print through Date.toString, and email and telefono are included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AnuncioJSON{");
        sb.append("cazadorId=").append(cazadorId);
        sb.append(", anuncioId=").append(anuncioId);
        sb.append(", espacioPublicitarioId=").append(espacioPublicitarioId);
        sb.append(", novedad=").append(novedad);
        sb.append(", descuentoGenerico=").append(descuentoGenerico);
        sb.append(", descuentoEspecial=").append(descuentoEspecial);
        sb.append(", clubExamenesCazador=").append(clubExamenesCazador);
        sb.append(", friendlyURL='").append(friendlyURL).append('\'');
        sb.append(", anunciante='").append(anunciante).append('\'');
        sb.append(", tituloHTML=").append(tituloHTML);
        sb.append(", titulo='").append(titulo).append('\'');
        sb.append(", bannerURL='").append(bannerURL).append('\'');
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", center=").append(center);
        sb.append(", clickURL='").append(clickURL).append('\'');
        sb.append(", fechaDesde=").append(fechaDesde);
        sb.append(", fechaHasta=").append(fechaHasta);
        sb.append(", codigo='").append(codigo).append('\'');
        sb.append(", descripcion='").append(descripcion).append('\'');
        sb.append(", vecesSeen=").append(vecesSeen);
        sb.append(", vecesClick=").append(vecesClick);
        sb.append(", lastTimeSeen=").append(lastTimeSeen);
        sb.append(", lastTimeClick=").append(lastTimeClick);
        sb.append(", maxVecesVisto=").append(maxVecesVisto);
        sb.append(", maxVecesClick=").append(maxVecesClick);
        sb.append(", vecesSeenExamenes=").append(vecesSeenExamenes);
        sb.append(", vecesClickExamenes=").append(vecesClickExamenes);
        sb.append(", lastTimeSeenExamenes=").append(lastTimeSeenExamenes);
        sb.append(", lastTimeClickExamenes=").append(lastTimeClickExamenes);
        sb.append(", maxVecesVistoExamenes=").append(maxVecesVistoExamenes);
        sb.append(", maxVecesClickExamenes=").append(maxVecesClickExamenes);
        sb.append(", email='").append(email).append('\'');
        sb.append(", telefono='").append(telefono).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
