package com.elrorio.inet;

public class PromptAnswersResponse extends PromptResponse {
    private String[] strings;

    public PromptAnswersResponse(String[] strings) {
        this.strings = strings;
    }
}
