package com.elrorio.inet;

public class PromptResponse {
}
