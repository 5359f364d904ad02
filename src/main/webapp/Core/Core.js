// Core: loads the plug-in's env.json into window.EAC_ENV_CONFIG before the page's own script runs.
(function () {
    var request = new XMLHttpRequest();
    request.open('GET', new URL('../env.json', document.currentScript.src), false);
    request.send();
    window.EAC_ENV_CONFIG = request.status === 200 ? JSON.parse(request.responseText) : null;
})();
