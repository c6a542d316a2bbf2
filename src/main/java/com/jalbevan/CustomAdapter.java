/*
 * Binds an array of Item records into list rows for one of four modes chosen by `form`, and turns
 * row taps into launches of other activities. getView inflates each row once and keeps its views
 * in an ItemHolder stored as the row's tag. It then fills those views from data[position], tries
 * the shared static image cache, and otherwise starts a DownloadImagesTask for the icon. The click
 * listener reads back that holder and the ID, URL and error tags that getView put on the icon, so
 * a row must be bound before a tap on it can work. notificarCambioNuevas rewrites the `nuevas`
 * counters in data from the database and then asks the list to redraw.
 */
package com.jalbevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomAdapter extends ArrayAdapter<Item> {
	/**
	 * Static, so every adapter instance shares one cache; the first constructor to run creates it.
	 */
	public static WebImageCache webImageCache;
	int layoutResourceId;
	Context context;
	/**
	 * The same array is handed to the superclass; notificarCambioNuevas changes its elements in
	 * place, and the tap handlers copy it into intents.
	 */
	Item data[] = null;
	/**
	 * Each value 0 to 3 picks which views are looked up, how they are filled and what a tap does.
	 */
	int form;
	Configuracion config;
	/**
	 * Holds the most recently started download task; each new start overwrites it.
	 */
	AsyncTask<ImageView, Void, Bitmap> descargar;
	List<Integer> listaPosiciones = new ArrayList<Integer>();

	/**
	 * The context must be an Activity, because getView and the tap handlers cast it to one.
	 */
	public CustomAdapter(Context context, int form, int layoutResourceId,
			Item[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.form = form;
		this.config = new Configuracion(this.context);

		// Only the first adapter creates the cache, so later adapters reuse it even when they are
		// given a different context.
		if (webImageCache == null) {
			webImageCache = new WebImageCache(this.context);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			ItemHolder holder = null;
			// The holder and the listener are set up only when a row is inflated; recycled rows
			// keep both, so the listener must read item data from the row's tags rather than from
			// `position`.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new ItemHolder();
				if (form == 0 || form == 1) {
					holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
					holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
					if (form == 0) {
						holder.txtVersion = (TextView) row
								.findViewById(R.id.txtVersion);
					}
					holder.txtNuevas = (TextView) row
							.findViewById(R.id.txtNuevas);
					holder.txtTipoTabla = (TextView) row
							.findViewById(R.id.txtTipoTabla);
					holder.lyNuevas = (LinearLayout) row
							.findViewById(R.id.lyNuevas);

					// The font is applied once at inflation, and recycled rows keep it.
					Typeface font = TypeFaces.get((Activity) context,
							"Handlee-Regular.ttf");
					holder.txtTitle.setTypeface(font, Typeface.BOLD);
				} else if (form == 2 || form == 3) {
					holder.imgIcon = (ImageView) row
							.findViewById(R.id.imgIcon2);
					holder.imgNueva = (ImageView) row
							.findViewById(R.id.imgNueva);
					holder.txtTipoTabla = (TextView) row
							.findViewById(R.id.txtTipoTabla);
					holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
				}
				row.setTag(holder);
				row.setPadding(4, 4, 4, 4);
				row.setClickable(true);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The holder is taken from the tapped row, so it reflects whichever item
						// was bound to that row most recently.
						ItemHolder holder = (ItemHolder) v.getTag();

						switch (form) {
						case 0: // categorias
							// comprobarVersion returns false only when no update is needed, and
							// only then does the category screen open.
							if (!comprobarVersion(holder.txtVersion.getText()
									.toString())) {
								Intent intentCategorias = new Intent(
										CustomAdapter.this.context,
										CategoriasActivity.class);
								intentCategorias.putExtra("idMenu",
										holder.imgIcon
												.getTag(R.string.TagkeyID)
												.toString());
								intentCategorias.putExtra("textoMenu",
										holder.txtTitle.getText().toString());
								intentCategorias.putExtra("tipoTabla",
										holder.txtTipoTabla.getText()
												.toString());
								CustomAdapter.this.context
										.startActivity(intentCategorias);
							}
							break;
						case 1: // subcategorias
							// Table types containing "imagenes", or an empty type, open
							// ImagenesActivity; types containing "videos" open VideosActivity; any
							// other type opens nothing. For example, "videos" leads to
							// VideosActivity and "" leads to ImagenesActivity.
							if (holder.txtTipoTabla.getText().toString()
									.indexOf("imagenes") == -1
									&& !holder.txtTipoTabla.getText()
											.toString().equals("")) {
								if (holder.txtTipoTabla.getText().toString()
										.indexOf("videos") != -1) {
									Intent intentVideos = new Intent(
											CustomAdapter.this.context,
											VideosActivity.class);
									intentVideos.putExtra("idMenu",
											holder.imgIcon
													.getTag(R.string.TagkeyID)
													.toString());
									intentVideos.putExtra("textoMenu",
											holder.txtTitle.getText()
													.toString());
									intentVideos.putExtra("tipoTabla",
											holder.txtTipoTabla.getText()
													.toString());
									CustomAdapter.this.context
											.startActivity(intentVideos);
								}
								break;
							} else {
								Intent intentImagenes = new Intent(
										CustomAdapter.this.context,
										ImagenesActivity.class);
								intentImagenes.putExtra("idMenu", holder.imgIcon
										.getTag(R.string.TagkeyID).toString());
								intentImagenes.putExtra("textoMenu", holder.txtTitle
										.getText().toString());
								intentImagenes.putExtra("tipoTabla",
										holder.txtTipoTabla.getText()
												.toString());
								CustomAdapter.this.context
										.startActivity(intentImagenes);
								break;
							}
						case 2: // imagenes
						case 3: // videos
							// Forms 2 and 3 make the same table-type test: video types lead to
							// VideoActivity, while image or empty types lead to ImagenActivity.
							if (holder.txtTipoTabla.getText().toString()
									.indexOf("imagenes") == -1
									&& !holder.txtTipoTabla.getText()
											.toString().equals("")) {
								if (holder.txtTipoTabla.getText()
										.toString().indexOf("videos") != -1) {
									// An icon whose error tag reads "error" is reloaded by the tap
									// instead of opened.
									if (holder.imgIcon
											.getTag(R.string.TagError)
											.toString() == "error") {
										// The background thread only posts work to the UI thread,
										// so the view changes and the task start below all run on
										// the UI thread.
										Thread t = new Thread(new Runnable() {
											public void run() {
												try {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	try {
																		Thread.sleep(1);

																		// The row background and icon are reset before the
																		// download restarts, so the placeholder shows while
																		// the image loads.
																		v.setBackgroundColor(Color
																				.parseColor("#00000000"));
																		holder.imgIcon
																				.setImageResource(R.drawable.chbg);
																		Activity act = (Activity) CustomAdapter.this.context;
																		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																			descargar = new DownloadImagesTask(
																					act,
																					context)
																					.executeOnExecutor(
																							AsyncTask.THREAD_POOL_EXECUTOR,
																							new ImageView[] {
																									holder.imgIcon,
																									null,
																									null });
																		} else {
																			descargar = new DownloadImagesTask(
																					act,
																					context)
																					.execute(new ImageView[] {
																							holder.imgIcon,
																							null,
																							null });
																		}
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	}
																}
															});
												} catch (Exception e) {
												}
											}
										});
										t.start();
									} else {
										Intent intentVideo = new Intent(
												CustomAdapter.this.context,
												VideoActivity.class);
										intentVideo.putExtra("idVideo",
												holder.imgIcon
														.getTag(R.string.TagkeyID)
														.toString());

										// Every item's id and full-size icon go to the viewer, not
										// only the tapped one; for example, 3 items give a 3×2
										// array.
										String VideosItemstmp[][] = new String[data.length][2];
										for (int i = 0; i < data.length; i++) {
											VideosItemstmp[i][0] = data[i].idItem;
											VideosItemstmp[i][1] = data[i].iconFull;
										}

										ImagenesItems vidItems = new ImagenesItems();
										vidItems.setStrings(VideosItemstmp);
										intentVideo.putExtra("VideosItems",
												vidItems);

										intentVideo.putExtra("textoMenu",
												holder.txtTitle.getText()
														.toString());
										CustomAdapter.this.context
												.startActivity(intentVideo);
									}
								}
								break;
							} else {
								if (holder.imgIcon.getTag(R.string.TagError)
										.toString() == "error") {
									Thread t = new Thread(new Runnable() {
										public void run() {
											try {
												((Activity) context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																try {
																	Thread.sleep(1);

																	v.setBackgroundColor(Color
																			.parseColor("#00000000"));
																	holder.imgIcon
																			.setImageResource(R.drawable.chbg);
																	Activity act = (Activity) CustomAdapter.this.context;
																	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																		descargar = new DownloadImagesTask(
																				act,
																				context)
																				.executeOnExecutor(
																						AsyncTask.THREAD_POOL_EXECUTOR,
																						new ImageView[] {
																								holder.imgIcon,
																								null,
																								null });
																	} else {
																		descargar = new DownloadImagesTask(
																				act,
																				context)
																				.execute(new ImageView[] {
																						holder.imgIcon,
																						null,
																						null });
																	}
																} catch (InterruptedException e) {
																	e.printStackTrace();
																}
															}
														});
											} catch (Exception e) {
											}
										}
									});
									t.start();
								} else {
									Intent intentImagen = new Intent(
											CustomAdapter.this.context,
											ImagenActivity.class);
									intentImagen.putExtra("idImagen", holder.imgIcon
											.getTag(R.string.TagkeyID).toString());

									// This builds the same id and full-icon table as the video
									// branch, here for the image viewer.
									String ImagenesItemstmp[][] = new String[data.length][2];
									for (int i = 0; i < data.length; i++) {
										ImagenesItemstmp[i][0] = data[i].idItem;
										ImagenesItemstmp[i][1] = data[i].iconFull;
									}

									ImagenesItems imgItems = new ImagenesItems();
									imgItems.setStrings(ImagenesItemstmp);
									intentImagen.putExtra("ImagenesItems", imgItems);

									intentImagen.putExtra("textoMenu", holder.txtTitle
											.getText().toString());
									CustomAdapter.this.context
											.startActivity(intentImagen);
								}
								break;
							}
						default:
							break;
						}
					}
				});

			} else {
				// A recycled thumbnail row drops its old bitmap first, so the previous item's
				// picture does not stay visible.
				if (form == 2 || form == 3) {
					ImageView imagen = (ImageView) row
							.findViewById(R.id.imgIcon2);
					imagen.setImageBitmap(null);
				}
				holder = (ItemHolder) row.getTag();
			}

			Item item = data[position];

			if (form == 0 || form == 1) {
				holder.txtTitle.setText(item.title);
				if (form == 0) {
					holder.txtVersion.setText(item.version);
				}
				holder.txtNuevas.setText(item.nuevas);
				// A counter of "0" or "" hides the badge; any other value, such as "3", shows it.
				if (!item.nuevas.equals("0") && !item.nuevas.equals("")) {
					holder.lyNuevas.setVisibility(View.VISIBLE);
				} else {
					holder.lyNuevas.setVisibility(View.GONE);
				}
				holder.txtTipoTabla.setText(item.tipoTabla);
			} else if (form == 2 || form == 3) {
				holder.txtTitle.setText(item.title);
				// In forms 2 and 3, only the exact value "1" shows the new-marker.
				if (item.nuevas.equals("1")) {
					holder.imgNueva.setVisibility(View.VISIBLE);
				} else {
					holder.imgNueva.setVisibility(View.GONE);
				}
				holder.txtTipoTabla.setText(item.tipoTabla);
			}
			// Each bind resets the placeholder and all three tags, so a recycled row carries no
			// id, URL or error flag from its previous item.
			holder.imgIcon.setImageResource(R.drawable.chbg);
			holder.imgIcon.setTag(R.string.TagkeyID, item.idItem);
			holder.imgIcon.setTag(R.string.TagkeyURL, item.icon);
			holder.imgIcon.setTag(R.string.TagError, "");

			// Images load only when getScrollBusy() returns "0"; in every other case the row keeps
			// the placeholder.
			if (config.getScrollBusy().equals("0")) {
				boolean cargado = false;
				String url = holder.imgIcon.getTag(R.string.TagkeyURL)
						.toString();
				if (url != null) {
					// A cache hit sets the bitmap at once and skips the download.
					Bitmap b = webImageCache.get(url);
					if (b != null) {
						holder.imgIcon.setImageBitmap(b);
						cargado = true;
					}
				}

				if (!cargado) {
					Activity act = ((Activity) context);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Each bind gets its own executor: 4 core threads, at most 10 threads, 10
						// queued tasks, and idle threads, core ones too, end after 5 seconds.
						BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(
								10);
						ThreadPoolExecutor ex = new ThreadPoolExecutor(4, 10, 5,
								TimeUnit.SECONDS, queue);
						ex.allowCoreThreadTimeOut(true);

						try {
							// The task receives the icon view in the first slot and null in the
							// other two.
							descargar = new DownloadImagesTask(act, context)
									.executeOnExecutor(
											ex,
											new ImageView[] { holder.imgIcon,
													null, null });
						} catch (RejectedExecutionException r) {
							// error threads queue
						} catch (Exception e) {
						}
					} else {
						// Before Honeycomb, execute uses AsyncTask's default executor.
						try {
							descargar = new DownloadImagesTask(act, context)
									.execute(new ImageView[] { holder.imgIcon,
											null, null });
						} catch (RejectedExecutionException r) {
							// error threads queue
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// clear ram memory
			System.gc();
		}
		// The row is returned in whatever state binding reached, including after an
		// OutOfMemoryError.
		return row;
	}

	/**
	 * Which fields get set depends on form: txtVersion only for 0; txtNuevas and lyNuevas for 0
	 * and 1; imgNueva for 2 and 3; txtTitle, imgIcon and txtTipoTabla for all four.
	 */
	static class ItemHolder {
		TextView txtTitle;
		ImageView imgIcon;
		TextView txtVersion;
		TextView txtNuevas;
		LinearLayout lyNuevas;
		TextView txtTipoTabla;
		ImageView imgNueva;
	}

	/**
	 * Returns true when the update dialog was shown or the installed version name could not be
	 * read; an empty server version returns false. For example, app "1.2" against server "1.5"
	 * shows the dialog and returns true, while "1.5" against "1.5" returns false. Both names go
	 * through Double.parseDouble, so a non-numeric name throws NumberFormatException out of the
	 * tap handler.
	 */
	private boolean comprobarVersion(String versionServer) {
		boolean versionDiff = false;
		String versionApp = "";
		if (!"".equals(versionServer)) {
			try {
				versionApp = this.context.getPackageManager().getPackageInfo(
						this.context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// versionApp stays "" when the package lookup fails, and that case counts as needing
			// an update but shows no dialog.
			if (versionApp != "") {
				if (Double.parseDouble(versionApp) < Double
						.parseDouble(versionServer)) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// "SI" opens the APK address from a new Configuracion in a browser and
							// finishes the current activity.
							case DialogInterface.BUTTON_POSITIVE:
								// yes button clicked
								Configuracion config = new Configuracion();
								Activity act = (Activity) context;

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(config.getAPK()));
								act.startActivity(browserIntent);

								act.finish();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// no button clicked
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomAdapter.this.context);
					builder.setMessage(
							"Para acceder a esta sección necesita actualizar, desea descargar la última versión?")
							.setPositiveButton("SI", dialogClickListener)
							.setNegativeButton("NO", dialogClickListener).show();
					versionDiff = true;
				}
			} else {
				versionDiff = true;
			}
		}
		return versionDiff;
	}

	/**
	 * Forms 0 and 1 recount new entries for each item from the database, while forms 2 and 3 clear
	 * the flag on items no longer listed as new for the given menu. All four end with a redraw.
	 */
	public void notificarCambioNuevas(String idMenu, String textoMenu) {
		if (form == 0 || form == 1) {
			for (int i = 0; i < data.length; i++) {
				// A separate DBAdapter is opened and closed for each item.
				DBAdapter db = new DBAdapter(context);
				Integer numImagenesNuevas = 0;
				// Table types other than "imagenes" and "videos" get a count of 0.
				if (data[i].tipoTabla.equals("imagenes")) {
					numImagenesNuevas = db.getNumImagenesNuevas(
							data[i].idItem, data[i].title);
				} else if (data[i].tipoTabla.equals("videos")) {
					numImagenesNuevas = db.getNumVideosNuevos(data[i].idItem,
							data[i].title);
				}
				db.close();

				// For example, a stored "2" with a database count of 0 becomes "0".
				if (!data[i].nuevas.equals("" + numImagenesNuevas)) {
					data[i].nuevas = "" + numImagenesNuevas;
				}
			}
		} else if (form == 2) {
			ArrayList<String> arrIdImagenes = new ArrayList<String>();

			DBAdapter db = new DBAdapter(context);
			Cursor mCursor;

			// These ids are the images still new for this menu; only items missing from the list
			// are reset.
			mCursor = db.getIdImagenesNuevas(idMenu, textoMenu);

			if (mCursor.moveToFirst()) {
				do {
					String idImagen = mCursor.getString(0);
					arrIdImagenes.add(idImagen);
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			db.close();

			for (int i = 0; i < data.length; i++) {
				int imagenNueva = 0;
				// Items found in the list keep their current value, since this loop never sets
				// "1".
				if (!arrIdImagenes.contains(data[i].idItem)) {
					if (!data[i].nuevas.equals(String.valueOf(imagenNueva))) {
						data[i].nuevas = "0";
					}
				}
			}
		} else if (form == 3) {
			ArrayList<String> arrIdVideos = new ArrayList<String>();

			DBAdapter db = new DBAdapter(context);
			Cursor mCursor;

			// This gives the same reset as form 2, applied to videos.
			mCursor = db.getIdVideosNuevos(idMenu, textoMenu);

			if (mCursor.moveToFirst()) {
				do {
					String idVideo = mCursor.getString(0);
					arrIdVideos.add(idVideo);
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			db.close();

			for (int i = 0; i < data.length; i++) {
				int videoNuevo = 0;
				if (!arrIdVideos.contains(data[i].idItem)) {
					if (!data[i].nuevas.equals(String.valueOf(videoNuevo))) {
						data[i].nuevas = "0";
					}
				}
			}
		}

		// The redraw makes getView re-read the updated `nuevas` values.
		this.notifyDataSetChanged();
	}

	/**
	 * The body is empty; the handlers above start activities through `context` instead.
	 */
	protected void startActivity(Intent browserIntent) {
	}
}
