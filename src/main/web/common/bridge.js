/* Calls the app's native plugin "ActivityPlugin": arg is sent as one JSON text. */
function plugin(action, arg, ok, fail) {
    var args = arg === undefined ? [] : (Array.isArray(arg) ? arg : [typeof arg === 'string' ? arg : JSON.stringify(arg)]);
    cordova.exec(ok || function () {}, fail || function () {}, 'ActivityPlugin', action, args);
}
function parseJson(v) {
    if (v === null || v === undefined || v === '') { return null; }
    if (typeof v !== 'string') { return v; }
    try { return JSON.parse(v); } catch (e) { return null; }
}
function el(tag, text, cls) {
    var e = document.createElement(tag);
    if (text !== undefined && text !== null) { e.textContent = text; }
    if (cls) { e.className = cls; }
    return e;
}
