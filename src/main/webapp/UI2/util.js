// Client helpers: values kept as JSON in the browser's localStorage, so that a tab
// that the launch page opens can read them back, and the opening of that tab.
var storedObject = {
    // legacy: the launch page's flag for its old storage format; this one format serves both.
    set: function (key, value, legacy) {
        localStorage.setItem(key, JSON.stringify(value));
    },
    get: function (key) {
        var value = localStorage.getItem(key);
        return value === null ? null : JSON.parse(value);
    }
};

var Util = {
    // The user's saved settings, or the defaults when there are none.
    normalizeSettings: function (saved) {
        return Object.assign({ language: 'en' }, saved);
    },
    // Stores the query's env config, token and other values for the page it opens,
    // keyed by its endpoint, then opens that page in a new tab.
    openTab: function (url, query) {
        storedObject.set(query.endpoint, Object.assign({ env: window.EAC_ENV_CONFIG || null }, query));
        window.open(url + '?endpoint=' + encodeURIComponent(query.endpoint), '_blank');
    }
};
