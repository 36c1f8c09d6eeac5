package com.stream.playesporte;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int buttonTextColor = 2130968740;
        public static int menuBackgroundColor = 2130969392;
        public static int toolbarTitleTextColor = 2130969817;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int branco = 2131099682;
        public static int dark_green = 2131099712;
        public static int dark_menu_background = 2131099713;
        public static int green = 2131099768;
        public static int ic_launcher_background = 2131099771;
        public static int light_menu_background = 2131099772;
        public static int purple = 2131100438;
        public static int purple_200 = 2131100439;
        public static int purple_500 = 2131100440;
        public static int purple_700 = 2131100441;
        public static int teal_200 = 2131100454;
        public static int teal_700 = 2131100455;
        public static int verde_botao = 2131100460;
        public static int verde_escuro = 2131100461;
        public static int white = 2131100462;
    }

    public static final class dimen {
        private dimen() {}

        public static int espacamento_eventos = 2131165330;
        public static int espacamento_opcoes = 2131165331;
        public static int icone_pequeno = 2131165377;
    }

    public static final class drawable {
        private drawable() {}

        public static int banner_tv = 2131230845;
        public static int baseline_play_arrow_24 = 2131230846;
        public static int bg_ao_vivo = 2131230847;
        public static int bg_card = 2131230848;
        public static int bg_card_selected = 2131230849;
        public static int botao_estilizado = 2131230850;
        public static int botao_telalogin = 2131230851;
        public static int button_background_selector = 2131230860;
        public static int button_premium_selector = 2131230861;
        public static int button_programacao_selector = 2131230862;
        public static int ic_back = 2131230969;
        public static int ic_cast = 2131230976;
        public static int ic_fullscreen = 2131230979;
        public static int ic_launcher_background = 2131230981;
        public static int ic_launcher_foreground = 2131230982;
        public static int ic_launcher_playstore = 2131230983;
    }

    public static final class id {
        private id() {}

        public static int adViewBanner = 2131361864;
        public static int avisoSemLinks = 2131361885;
        public static int botaoAtualizar = 2131361894;
        public static int btnAssinar = 2131361905;
        public static int btnAssistir = 2131361906;
        public static int btnCadastrar = 2131361907;
        public static int btnClassificacao = 2131361908;
        public static int btnCompartilhar = 2131361909;
        public static int btnEsqueciSenha = 2131361910;
        public static int btnEsticar = 2131361911;
        public static int btnFechar = 2131361912;
        public static int btnGirar = 2131361913;
        public static int btnIrCadastro = 2131361914;
        public static int btnLogin = 2131361915;
        public static int btnMinhaConta = 2131361916;
        public static int btnPremium = 2131361917;
        public static int btnProgramacao = 2131361918;
        public static int btnSair = 2131361919;
        public static int btnSelecionarOutro = 2131361920;
        public static int btnTema = 2131361921;
        public static int btnTrocarTema = 2131361922;
        public static int btnVoltar = 2131361923;
        public static int button_change_password = 2131361925;
        public static int button_confirm_change_password = 2131361926;
        public static int button_suporte = 2131361927;
        public static int detalhesEventoLayout = 2131361982;
        public static int edit_text_confirm_new_password = 2131362006;
        public static int edit_text_new_password = 2131362008;
        public static int edit_text_old_password = 2131362009;
        public static int escudoTime1 = 2131362018;
        public static int escudoTime2 = 2131362019;
        public static int etEmail = 2131362020;
        public static int etEmailCadastro = 2131362021;
        public static int etSenha = 2131362022;
        public static int etSenhaCadastro = 2131362023;
        public static int imageBanner = 2131362122;
        public static int imgEscudo = 2131362123;
        public static int imgEscudoCanal = 2131362124;
        public static int imgEscudoTime1Evento = 2131362125;
        public static int imgEscudoTime2Evento = 2131362126;
        public static int imgQrCode = 2131362127;
        public static int imgTime1 = 2131362128;
        public static int imgTime2 = 2131362129;
        public static int layoutCanaisPremium = 2131362144;
        public static int layoutItemCanal = 2131362145;
        public static int listaEventosLayout = 2131362155;
        public static int listaOpcoesLayout = 2131362156;
        public static int logoAtualizacao = 2131362157;
        public static int logoImage = 2131362158;
        public static int menuLayout = 2131362187;
        public static int menu_sair = 2131362188;
        public static int menu_sobre = 2131362189;
        public static int opcoesQualidade = 2131362249;
        public static int playerView = 2131362279;
        public static int programacaoLayout = 2131362284;
        public static int progressBar = 2131362285;
        public static int progressBarPix = 2131362286;
        public static int progressoCarregando = 2131362289;
        public static int progressoTexto = 2131362290;
        public static int recyclerViewCampeonatos = 2131362294;
        public static int recyclerViewClassificacao = 2131362295;
        public static int rootLayout = 2131362302;
        public static int scrollPremium = 2131362313;
        public static int scrollView = 2131362314;
        public static int textAguarde = 2131362386;
        public static int textLetreiro = 2131362388;
        public static int textVersao = 2131362393;
        public static int text_email = 2131362394;
        public static int text_novidades = 2131362398;
        public static int text_premium_status = 2131362399;
        public static int text_versao_instalada = 2131362400;
        public static int textoAviso = 2131362407;
        public static int toolbar = 2131362414;
        public static int toolbarCampeonatos = 2131362415;
        public static int toolbarClassificacao = 2131362416;
        public static int toolbarMinhaConta = 2131362417;
        public static int toolbarPremium = 2131362418;
        public static int toolbarProgramacao = 2131362419;
        public static int toolbarTema = 2131362420;
        public static int txtAoVivo = 2131362435;
        public static int txtAvisoAlternativas = 2131362436;
        public static int txtAvisoDoacao = 2131362437;
        public static int txtAvisoVoltarProgramacao = 2131362438;
        public static int txtCampeonato = 2131362439;
        public static int txtCampeonatoEvento = 2131362440;
        public static int txtClassificacaoDescricao = 2131362441;
        public static int txtClassificacaoTitulo = 2131362442;
        public static int txtDataHorario = 2131362443;
        public static int txtDataHorarioEvento = 2131362444;
        public static int txtDescricao = 2131362445;
        public static int txtHorario = 2131362446;
        public static int txtHorarioEvento = 2131362447;
        public static int txtLocal = 2131362448;
        public static int txtNome = 2131362449;
        public static int txtNomeCampeonato = 2131362450;
        public static int txtNomeCanal = 2131362451;
        public static int txtNomeEvento = 2131362452;
        public static int txtNomeTime1Evento = 2131362453;
        public static int txtNomeTime2Evento = 2131362454;
        public static int txtPlacar = 2131362455;
        public static int txtPontos = 2131362456;
        public static int txtPosicao = 2131362457;
        public static int txtStatus = 2131362458;
        public static int txtTimes = 2131362459;
        public static int txtTitulo = 2131362460;
        public static int txtTituloCanais = 2131362461;
        public static int videoView = 2131362469;
        public static int viewPagerBanner = 2131362471;
        public static int webViewPix = 2131362481;
        public static int webviewHidden = 2131362482;
    }

    public static final class layout {
        private layout() {}

        public static int activity_cadastro = 2131558428;
        public static int activity_campeonatos = 2131558429;
        public static int activity_classificacao = 2131558430;
        public static int activity_home = 2131558431;
        public static int activity_login = 2131558432;
        public static int activity_main = 2131558433;
        public static int activity_minha_conta = 2131558434;
        public static int activity_pix_webview = 2131558435;
        public static int activity_player = 2131558436;
        public static int activity_premium = 2131558437;
        public static int activity_programacao = 2131558438;
        public static int activity_sobre = 2131558439;
        public static int activity_splash = 2131558440;
        public static int activity_tema = 2131558441;
        public static int activity_trocar_senha = 2131558442;
        public static int activity_ultimos_jogos = 2131558443;
        public static int activity_video_view = 2131558444;
        public static int banner_item = 2131558446;
        public static int exo_player_control_view = 2131558466;
        public static int item_campeonato = 2131558478;
        public static int item_canal_premium = 2131558479;
        public static int item_classificacao = 2131558480;
        public static int item_jogo = 2131558481;
        public static int item_programacao = 2131558482;
        public static int tela_atualizacao_obrigatoria = 2131558554;
    }

    public static final class menu {
        private menu() {}

        public static int menu_principal = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int banner_tv = 2131755008;
        public static int ic_launcher = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_round = 2131755011;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951646;
        public static int firebase_database_url = 2131951751;
        public static int gcm_defaultSenderId = 2131951752;
        public static int google_api_key = 2131951753;
        public static int google_app_id = 2131951754;
        public static int google_crash_reporting_api_key = 2131951755;
        public static int google_storage_bucket = 2131951756;
        public static int project_id = 2131951940;
    }

    public static final class style {
        private style() {}

        public static int BotaoPlayEsporte = 2132017439;
        public static int Theme_PlayEsporte = 2132017825;
        public static int Theme_PlayEsporte_Splash = 2132017826;
        public static int Theme_PlayEsporte_Splash_Forced = 2132017827;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int file_paths = 2132148226;
        public static int network_security_config = 2132148229;
    }
}
