// The client's strings in English and Spanish: setLanguage(lang) picks one, Lang(key) reads it.
var LANG_STRINGS = {
    en: {
        'grid.loadingOoo': 'Loading...',
        'msg.expired': 'License expired.',
        'msg.contact': 'Contact your administrator.',
        'link_label': 'Please click the following link:',
        'link_new': 'Open in a new tab'
    },
    es: {
        'grid.loadingOoo': 'Cargando...',
        'msg.expired': 'Licencia caducada.',
        'msg.contact': 'Póngase en contacto con su administrador.',
        'link_label': 'Haga clic en el siguiente enlace:',
        'link_new': 'Abrir en una pestaña nueva'
    }
};
var currentLanguage = 'en';

function setLanguage(lang) {
    currentLanguage = LANG_STRINGS[lang] ? lang : 'en';
}

function Lang(key) {
    return LANG_STRINGS[currentLanguage][key];
}
