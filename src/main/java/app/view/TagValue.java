package app.view;

// Valor que ViewTagsKt guarda como tag de una vista
public interface TagValue {
}
