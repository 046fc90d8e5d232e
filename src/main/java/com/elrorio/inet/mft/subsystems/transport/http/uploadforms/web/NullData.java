package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

/**
 * The upload data of a file for which the form was not filled in: it holds no values.
 */
class NullData extends FileUploadData {
    private final FormData formData;

    NullData(FormData formData, String form) {
        super(form);
        this.formData = formData;
    }

    @Override
    public String toString() {
        return "NullData{" + formData.getForm() + '}';
    }
}
