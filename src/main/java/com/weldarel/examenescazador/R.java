package com.weldarel.examenescazador;

public final class R {
    private R() {}

    public static final class anim {
        public static final int left_to_right = 0x7f01001d;
        public static final int right_to_left = 0x7f01002d;

        private anim() {}
    }

    public static final class array {
        public static final int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static final int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static final int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
        public static final int country_names = 0x7f030003;

        private array() {}
    }

    public static final class color {
        public static final int area_color = 0x7f06001e;
        public static final int area_color_fill_alpha = 0x7f06001f;
        public static final int bad_location_background = 0x7f060024;
        public static final int black = 0x7f060025;
        public static final int blue_card = 0x7f060026;
        public static final int boton_background_green = 0x7f060027;
        public static final int boton_background_grey = 0x7f060028;
        public static final int boton_background_orange = 0x7f060029;
        public static final int boton_background_red = 0x7f06002a;
        public static final int boton_foreground_green = 0x7f06002b;
        public static final int boton_foreground_grey = 0x7f06002c;
        public static final int boton_foreground_orange = 0x7f06002d;
        public static final int boton_foreground_red = 0x7f06002e;
        public static final int boton_green = 0x7f06002f;
        public static final int boton_orange = 0x7f060030;
        public static final int boton_red = 0x7f060031;
        public static final int calendario_cacerias = 0x7f06003e;
        public static final int calendario_entrenamientos = 0x7f06003f;
        public static final int calendario_observaciones = 0x7f060040;
        public static final int calendario_otros_eventos = 0x7f060041;
        public static final int card_shadow = 0x7f060044;
        public static final int card_white = 0x7f060045;
        public static final int cell_detalle_presupuesto_gris_claro = 0x7f06004a;
        public static final int cell_detalle_presupuesto_gris_oscuro = 0x7f06004b;
        public static final int cell_detalle_presupuesto_rojo = 0x7f06004c;
        public static final int cell_detalle_presupuesto_verde = 0x7f06004d;
        public static final int cell_documentacion_activa_caducada_fondo = 0x7f06004e;
        public static final int cell_documentacion_activa_caducada_texto = 0x7f06004f;
        public static final int cell_documentacion_activa_concedida_fondo = 0x7f060050;
        public static final int cell_documentacion_activa_concedida_texto = 0x7f060051;
        public static final int cell_documentacion_activa_en_vigor_fondo = 0x7f060052;
        public static final int cell_documentacion_activa_en_vigor_texto = 0x7f060053;
        public static final int cell_documentacion_activa_planificada_fondo = 0x7f060054;
        public static final int cell_documentacion_activa_planificada_texto = 0x7f060055;
        public static final int cell_documentacion_activa_proxima_caducidad_fondo = 0x7f060056;
        public static final int cell_documentacion_activa_proxima_caducidad_texto = 0x7f060057;
        public static final int cell_documentacion_activa_retirada_fondo = 0x7f060058;
        public static final int cell_documentacion_activa_retirada_texto = 0x7f060059;
        public static final int cell_documentacion_activa_suspendida_fondo = 0x7f06005a;
        public static final int cell_documentacion_activa_suspendida_texto = 0x7f06005b;
        public static final int cell_evento_futuro_caceria_fondo = 0x7f06005c;
        public static final int cell_evento_futuro_caceria_texto = 0x7f06005d;
        public static final int cell_evento_futuro_observacion_fondo = 0x7f06005e;
        public static final int cell_evento_futuro_observacion_texto = 0x7f06005f;
        public static final int cell_evento_futuro_otro_evento_fondo = 0x7f060060;
        public static final int cell_evento_futuro_otro_evento_texto = 0x7f060061;
        public static final int cell_evento_pasado_estado_aplazado = 0x7f060062;
        public static final int cell_evento_pasado_estado_cancelado = 0x7f060063;
        public static final int cell_evento_pasado_estado_celebrado = 0x7f060064;
        public static final int cell_evento_pasado_estado_en_curso = 0x7f060065;
        public static final int cell_evento_pasado_estado_planificado = 0x7f060066;
        public static final int cell_evento_pasado_estado_sincronizando = 0x7f060067;
        public static final int cell_evento_pasado_estado_suspendido = 0x7f060068;
        public static final int cell_movimiento_suscripcion_activo_fondo = 0x7f060069;
        public static final int cell_movimiento_suscripcion_activo_texto = 0x7f06006a;
        public static final int cell_movimiento_suscripcion_consumido_fondo = 0x7f06006b;
        public static final int cell_movimiento_suscripcion_consumido_texto = 0x7f06006c;
        public static final int cell_movimiento_suscripcion_error_fondo = 0x7f06006d;
        public static final int cell_movimiento_suscripcion_error_texto = 0x7f06006e;
        public static final int cell_movimiento_suscripcion_finalizado_fondo = 0x7f06006f;
        public static final int cell_movimiento_suscripcion_finalizado_texto = 0x7f060070;
        public static final int cell_movimiento_suscripcion_pendiente_fondo = 0x7f060071;
        public static final int cell_movimiento_suscripcion_pendiente_texto = 0x7f060072;
        public static final int cell_municion_con_cantidad = 0x7f060073;
        public static final int cell_municion_sin_cantidad = 0x7f060074;
        public static final int cell_municion_stock_alto = 0x7f060075;
        public static final int cell_municion_stock_bajo = 0x7f060076;
        public static final int cell_municion_stock_medio = 0x7f060077;
        public static final int cell_municion_stock_nulo = 0x7f060078;
        public static final int cell_permiso_activo_activo_fondo = 0x7f060079;
        public static final int cell_permiso_activo_activo_texto = 0x7f06007a;
        public static final int cell_permiso_activo_caducado_fondo = 0x7f06007b;
        public static final int cell_permiso_activo_caducado_texto = 0x7f06007c;
        public static final int cell_permiso_activo_disfrutado_fondo = 0x7f06007d;
        public static final int cell_permiso_activo_disfrutado_texto = 0x7f06007e;
        public static final int cell_permiso_activo_finalizado_fondo = 0x7f06007f;
        public static final int cell_permiso_activo_finalizado_texto = 0x7f060080;
        public static final int cell_permiso_activo_proxima_caducidad_fondo = 0x7f060081;
        public static final int cell_permiso_activo_proxima_caducidad_texto = 0x7f060082;
        public static final int cell_permiso_activo_reservado_fondo = 0x7f060083;
        public static final int cell_permiso_activo_reservado_texto = 0x7f060084;
        public static final int cell_practica_completada_fondo = 0x7f060085;
        public static final int cell_practica_completada_texto = 0x7f060086;
        public static final int cell_practica_descartada_fondo = 0x7f060087;
        public static final int cell_practica_descartada_texto = 0x7f060088;
        public static final int cell_practica_sin_completar_fondo = 0x7f060089;
        public static final int cell_practica_sin_completar_texto = 0x7f06008a;
        public static final int cell_solicitud_aceptada_fondo = 0x7f06008b;
        public static final int cell_solicitud_aceptada_texto = 0x7f06008c;
        public static final int cell_solicitud_bloqueada_fondo = 0x7f06008d;
        public static final int cell_solicitud_bloqueada_texto = 0x7f06008e;
        public static final int cell_solicitud_pendiente_fondo = 0x7f06008f;
        public static final int cell_solicitud_pendiente_texto = 0x7f060090;
        public static final int cell_solicitud_rechazada_fondo = 0x7f060091;
        public static final int cell_solicitud_rechazada_texto = 0x7f060092;
        public static final int cell_trofeo_tipo_medalla_bronce = 0x7f060093;
        public static final int cell_trofeo_tipo_medalla_oro = 0x7f060094;
        public static final int cell_trofeo_tipo_medalla_plata = 0x7f060095;
        public static final int cell_trofeo_tipo_representativo = 0x7f060096;
        public static final int cell_trofeo_tipo_selectivo = 0x7f060097;
        public static final int cell_trofeo_tipo_sin_medir = 0x7f060098;
        public static final int checking_connection_background = 0x7f060099;
        public static final int compartir_examenes_background = 0x7f0600a8;
        public static final int comprar_quitar_publicidad_background = 0x7f0600a9;
        public static final int coto_fill_alpha = 0x7f0600ab;
        public static final int deep_blue_card = 0x7f0600ac;
        public static final int fragment_result_bar = 0x7f0600dd;
        public static final int fragment_result_input = 0x7f0600de;
        public static final int green_card = 0x7f0600df;
        public static final int green_color = 0x7f0600e0;
        public static final int green_color_press = 0x7f0600e1;
        public static final int grey_card = 0x7f0600e2;
        public static final int grey_color = 0x7f0600e3;
        public static final int hyperlink = 0x7f0600e6;
        public static final int iberalia_color = 0x7f0600e7;
        public static final int iberalia_color_press = 0x7f0600e8;
        public static final int linde_color = 0x7f0600e9;
        public static final int linde_color_fill_alpha = 0x7f0600ea;
        public static final int main_color = 0x7f06029e;
        public static final int main_color_press = 0x7f06029f;
        public static final int map_bloodmode_background = 0x7f0602a0;
        public static final int map_chase_active_background = 0x7f0602a1;
        public static final int map_chase_background = 0x7f0602a2;
        public static final int map_errores_background = 0x7f0602a3;
        public static final int map_measure_distance_background = 0x7f0602a4;
        public static final int map_tips_background = 0x7f0602a5;
        public static final int marcador_alimento = 0x7f0602a6;
        public static final int marcador_alimento_azul = 0x7f0602a7;
        public static final int marcador_avistamiento = 0x7f0602a8;
        public static final int marcador_avistamiento_oscuro = 0x7f0602a9;
        public static final int marcador_design = 0x7f0602aa;
        public static final int marcador_infraestructura = 0x7f0602ab;
        public static final int marcador_lance = 0x7f0602ac;
        public static final int marcador_otros = 0x7f0602ad;
        public static final int marcador_puesto = 0x7f0602ae;
        public static final int marcador_transporte = 0x7f0602af;
        public static final int marcador_vigilancia = 0x7f0602b0;
        public static final int my_main_color = 0x7f06038c;
        public static final int not_background_location_permission_background = 0x7f06038d;
        public static final int notificacion_danger = 0x7f06038e;
        public static final int notificacion_default = 0x7f06038f;
        public static final int notificacion_info = 0x7f060390;
        public static final int notificacion_primary = 0x7f060391;
        public static final int notificacion_success = 0x7f060392;
        public static final int notificacion_warning = 0x7f060393;
        public static final int notifications_inactive_background = 0x7f060396;
        public static final int offline_background = 0x7f060397;
        public static final int position_gris_claro = 0x7f06039e;
        public static final int position_gris_oscuro = 0x7f06039f;
        public static final int position_naranja = 0x7f0603a0;
        public static final int position_negro = 0x7f0603a1;
        public static final int position_rojo = 0x7f0603a2;
        public static final int power_saver_background = 0x7f0603a3;
        public static final int presupuesto_consumido = 0x7f0603a4;
        public static final int presupuesto_consumido_borde = 0x7f0603a5;
        public static final int presupuesto_dias_consumidos = 0x7f0603a6;
        public static final int presupuesto_dias_consumidos_borde = 0x7f0603a7;
        public static final int presupuesto_disponible = 0x7f0603a8;
        public static final int presupuesto_disponible_borde = 0x7f0603a9;
        public static final int presupuesto_gastado = 0x7f0603aa;
        public static final int presupuesto_gastado_borde = 0x7f0603ab;
        public static final int red_card = 0x7f0603b4;
        public static final int red_color = 0x7f0603b5;
        public static final int red_color_press = 0x7f0603b6;
        public static final int ruta_bloodmode_main_color = 0x7f0603b9;
        public static final int ruta_bloodmode_second_color = 0x7f0603ba;
        public static final int ruta_main_color = 0x7f0603bb;
        public static final int ruta_second_color = 0x7f0603bc;
        public static final int second_color = 0x7f0603bd;
        public static final int second_color_press = 0x7f0603be;
        public static final int second_grey = 0x7f0603bf;
        public static final int shadow = 0x7f0603c4;
        public static final int snackbar = 0x7f0603c6;
        public static final int subscription_inactive_background = 0x7f0603c7;
        public static final int sync_background = 0x7f0603ce;
        public static final int third_color = 0x7f0603cf;
        public static final int third_color_press = 0x7f0603d0;
        public static final int toastyDefaultTextColor = 0x7f0603d1;
        public static final int toastyErrorColor = 0x7f0603d2;
        public static final int toastyErrorTextColor = 0x7f0603d3;
        public static final int toastyInfoColor = 0x7f0603d4;
        public static final int toastyInfoTextColor = 0x7f0603d5;
        public static final int toastyNormalColor = 0x7f0603d6;
        public static final int toastySecondColor = 0x7f0603d7;
        public static final int toastySuccessColor = 0x7f0603d8;
        public static final int toastySuccessTextColor = 0x7f0603d9;
        public static final int toastyWarningColor = 0x7f0603da;
        public static final int toastyWarningTextColor = 0x7f0603db;
        public static final int toggle_btn_color = 0x7f0603dc;
        public static final int white = 0x7f0603ed;
        public static final int yellow_card = 0x7f0603ee;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070051;
        public static final int activity_vertical_margin = 0x7f070053;
        public static final int fab_button_size = 0x7f0700a4;
        public static final int fab_great_margin = 0x7f0700a5;
        public static final int fab_margin = 0x7f0700a6;
        public static final int fab_small_margin = 0x7f0700a7;
        public static final int item_padding = 0x7f0700b2;
        public static final int item_size = 0x7f0700b3;
        public static final int item_size_big = 0x7f0700b4;
        public static final int menu_radius = 0x7f070267;
        public static final int menu_radius_near = 0x7f070268;
        public static final int thumb_card_height = 0x7f070347;
        public static final int thumb_card_width = 0x7f070348;
        public static final int thumb_height = 0x7f070349;
        public static final int thumb_width = 0x7f07034a;

        private dimen() {}
    }

}
