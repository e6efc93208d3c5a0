/*
 * Shows the lines published by ConsoleBroadcaster in a read-only JavaFX text area. show()
 * registers a listener that only queues each line, so code printing from any thread never touches
 * the UI directly. A 200 ms Timeline started in the constructor drains the queue and appends the
 * text on the JavaFX thread. Closing the window removes the listener through detach(), and the
 * area keeps at most the last 200,000 characters.
 */
package com.obdanix.paf.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.util.Duration;

public class ConsoleWindow {

	private final Stage stage = new Stage();
	private final TextArea area = new TextArea();
	/**
	 * Written by broadcasting threads and drained by flushBuffer, so it is a lock-free concurrent
	 * queue.
	 */
	private final Queue<String> buffer = new ConcurrentLinkedQueue<>();
	private Consumer<String> broadcasterListener;

	public ConsoleWindow() {
		area.setEditable(false);
		area.setWrapText(false);
		area.setStyle("-fx-font-family: Consolas; -fx-font-size: 12px;");

		ScrollPane scroll = new ScrollPane(area);
		scroll.setFitToWidth(true);
		scroll.setFitToHeight(true);

		BorderPane root = new BorderPane(scroll);
		stage.setScene(new Scene(root, 800, 400));
		stage.setTitle("Console");

		// Timeline que flush o buffer a cada 200ms na JavaFX Application Thread
		Timeline flusher = new Timeline(new KeyFrame(Duration.millis(200), e -> flushBuffer()));
		flusher.setCycleCount(Timeline.INDEFINITE);
		flusher.play();
	}

	/**
	 * Abre a janela do console e registra o listener no ConsoleBroadcaster.
	 * As linhas de System.out, System.err e java.util.logging aparecem aqui
	 * sem substituir os streams nativos (o console original continua normal).
	 */
	public void show() {
		// Kept in a field so detach can hand the same lambda instance to removeListener.
		broadcasterListener = line -> buffer.offer(line);
		ConsoleBroadcaster.getInstance().addListener(broadcasterListener);
		// Detaching on close stops lines from piling up in the queue while the window is hidden.
		stage.setOnCloseRequest(e -> detach());
		stage.show();
	}

	private void detach() {
		// The null check makes a repeated detach a no-op.
		if (broadcasterListener != null) {
			ConsoleBroadcaster.getInstance().removeListener(broadcasterListener);
			broadcasterListener = null;
		}
	}

	/** @deprecated Use ConsoleBroadcaster.install() + show() */
	@Deprecated
	public void redirectSystemStreams() { /* no-op */ }

	/** @deprecated Use ConsoleBroadcaster.install() + show() */
	@Deprecated
	public void attachJavaUtilLogging() { /* no-op */ }

	private void flushBuffer() {
		// Skipping an empty queue avoids posting an empty update on every 200 ms tick.
		if (buffer.isEmpty()) return;
		StringBuilder sb = new StringBuilder();
		String msg;
		// Everything queued so far becomes one string, so each tick appends once instead of once
		// per line.
		while ((msg = buffer.poll()) != null) {
			sb.append(msg);
		}

		final String finalMsg = sb.toString();
		Platform.runLater(() -> {
			area.appendText(finalMsg);
			// Keeps only the tail: at 200,050 characters the first 50 are deleted.
			if (area.getText().length() > 200_000) {
				area.deleteText(0, area.getText().length() - 200_000);
			}
			// Double.MAX_VALUE scrolls as far as possible, keeping the newest line in view.
			area.setScrollTop(Double.MAX_VALUE);
		});
	}

	/**
	 * Splits written bytes at '\n' and queues each completed line with a trailing newline,
	 * prefixed "[ERR] " for the error stream; bytes are decoded with the platform default charset.
	 */
	private class TextOutputStream extends OutputStream {
		private final boolean isErr;
		private final ByteArrayOutputStream local = new ByteArrayOutputStream();
		
		public TextOutputStream(boolean isErr) {
			this.isErr = isErr;
		}
		
		@Override
		public void write(int b) {
			if (b == '\n') {
				flushLine();
			} else {
				local.write(b);
			}
		}
		
		private void flushLine() {
			String line = local.toString();
			local.reset();
			if (isErr) {
				buffer.offer("[ERR] " + line + "\n");
			} else {
				buffer.offer(line + "\n");
			}
		}
	}

}
