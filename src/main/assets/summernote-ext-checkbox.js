/*
 * Checkboxes in the note editor (loaded by EditorExtend.loadCheckboxAssets):
 * createCheckbox() puts a checkbox at the cursor; addCheckboxListeners() makes a tick or untick
 * part of the note's HTML (the "checked" attribute) and reports the changed HTML.
 */
function createCheckbox() {
    $('#summernote').summernote('restoreRange');
    $('#summernote').summernote('pasteHTML', '<span class="note-checkbox"><input type="checkbox">&nbsp;</span>');
}

function addCheckboxListeners() {
    $('.note-editable').off('change.checkbox').on('change.checkbox', 'input[type=checkbox]', function () {
        if (this.checked) {
            this.setAttribute('checked', 'checked');
        } else {
            this.removeAttribute('checked');
        }
        RTextEditor.onTextChanged($('#summernote').summernote('code'));
    });
}

addCheckboxListeners();
