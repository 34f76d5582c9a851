/* Shared by the pages: their query parameters, the screen's JSON and its text in the page's language. */
var params = {};
location.search.substring(1).split("&").forEach(function (pair) {
    var i = pair.indexOf("=");
    params[pair.substring(0, i)] = decodeURIComponent(pair.substring(i + 1));
});

/* The part of a multi-language text ("<EN>..</EN><TR>..</TR>") in the page's language, else the text. */
function local(text) {
    var match = new RegExp("<" + params.lang + ">([\\s\\S]*?)</" + params.lang + ">").exec(text);
    return match ? match[1] : text;
}

/* Reads <filePath><jsonData>.json; pages in a sub-folder of html/ pass "../" to reach the file system's root. */
function load(show, up) {
    var request = new XMLHttpRequest();
    request.onload = function () {
        show(JSON.parse(request.responseText));
    };
    request.open("GET", (up || "") + params.filePath + params.jsonData + ".json");
    request.send();
}
