package com.elrorio.inet;

/**
 * The answers a client found for the server's sign-in prompts.
 */
public class PromptAnswersResponse extends PromptResponse {
    public PromptAnswersResponse(String[] answers) {
        super(answers);
    }
}
