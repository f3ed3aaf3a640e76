/* The page functions the security input control's script calls (CSIISecurityInputResolver). */
function PEWriteSpan(id, html) {
    document.getElementById(id).innerHTML = html;
}

function PEAppendSpan(id, html) {
    document.getElementById(id).innerHTML += html;
}

/* The markup of the password control: its settings as parameters, a note where it cannot run. */
function PEWritePassObject(codebase, classId, name, settings) {
    var html = '<object id="' + name + '" classid="clsid:' + classId + '" codebase="' + codebase
        + '" width="' + settings.width + '" height="22">';
    for (var key in settings) {
        html += '<param name="' + key + '" value="' + settings[key] + '">';
    }
    return html + '[password control ' + name + ', ' + settings.minLength + '-' + settings.maxLength
        + ' characters]</object>';
}
