-- Local schema, created by DalConfiguracion.subDataFramework when a table is missing
CREATE TABLE IF NOT EXISTS GRMensaje (idmensaje INTEGER, contenido TEXT, flagvisto TEXT);
CREATE TABLE IF NOT EXISTS GRMensajes (idmensaje INTEGER, contenido TEXT, flagvisto TEXT);
CREATE TABLE IF NOT EXISTS GRGeneral (grupo INTEGER, codigo TEXT, descripcion TEXT, tipo TEXT, nuevoMedidor TEXT);
CREATE TABLE IF NOT EXISTS GRSancion (descripcion TEXT, efectiva TEXT, fecha TEXT, observacion TEXT);
CREATE TABLE IF NOT EXISTS GRTarifa (idtarifa TEXT, precio TEXT);
CREATE TABLE IF NOT EXISTS GRUbicacion (fechaHora TEXT, latitud TEXT, longitud TEXT, velocidad TEXT);
CREATE TABLE IF NOT EXISTS TRServicio (idservicio TEXT, nombreCliente TEXT, direccionRecojo TEXT, fechaHorallego TEXT, fechaHoraFinaliza TEXT, fechaHoraSube TEXT);
CREATE TABLE IF NOT EXISTS GRLiquidacion (idservicio TEXT, cliente TEXT, direccion TEXT, tiempoServicio TEXT, fechaSube TEXT, montoServicio TEXT, montoLiquidar TEXT, montoFacturar TEXT, tipoServicio TEXT);
CREATE TABLE IF NOT EXISTS CFRespuesta (IdRespuesta INTEGER, Respuesta TEXT);
CREATE TABLE IF NOT EXISTS TRRegistro (idreparto TEXT, suministro TEXT, codigopostal TEXT, formaentrega TEXT, nombrepersona TEXT, dni TEXT, parentesco TEXT, tipopuerta TEXT, tipoconstruccion TEXT, nropisos TEXT, colorcasa TEXT, observacion TEXT, fecha TEXT, latitud TEXT, longitud TEXT, codtransaccion TEXT, codusuario TEXT, canFotos TEXT, enviado TEXT);
CREATE TABLE IF NOT EXISTS GRReparto (suministro TEXT, idreparto TEXT, codigopostal TEXT, procesado TEXT);
